/*
 * Lets the user pick the folder that the given resources are copied or moved into. The list starts
 * at the given folder, or at the root alias when none is given. Back first climbs the folder list
 * and closes the screen only at its top. On confirm, the chosen copy or move operations are
 * queued, one start of QueueWorkerService each. The screen then returns RESULT_OK and finishes.
 * The resource ids and parent ids travel as parallel arrays, in the same order.
 */
package com.meltarix.portal.android.onlinestorage.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.CopyResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService

/**
 * Picks the folder that resources are copied or moved into, starting at the top folder (or the
 * one given); the work is queued for QueueWorkerService, which reports its end on the EventBus.
 */
class TargetOperationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_target_operation)
        val copy = intent.getBooleanExtra(EXTRA_COPY, false)
        setTitle(if (copy) R.string.cloud_target_copy_title else R.string.cloud_target_move_title)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            // commitNow adds the fragment at once, so targetList() can find it right after this
            // line.
            supportFragmentManager.beginTransaction().replace(R.id.target_list, TargetResourceListFragment.newInstance(
                intent.getStringExtra(EXTRA_TARGET_FOLDER_ID) ?: SmartDriveCommunicator.getAliases().root, resourceIds())).commitNow()
        }
        findViewById<Button>(R.id.target_confirm).apply {
            setText(if (copy) R.string.cloud_target_copy_here else R.string.cloud_target_move_here)
            setOnClickListener { runOperation(copy) }
        }
    }

    private fun targetList() = supportFragmentManager.findFragmentById(R.id.target_list) as TargetResourceListFragment

    override fun onBackPressed() {
        // goUp returns false only when there is no parent left to show; only then does the screen
        // close.
        if (!targetList().goUp()) {
            super.onBackPressed()
        }
    }

    /**
     * The !! throws if the starter passed no resource ids.
     */
    private fun resourceIds() = intent.getStringArrayExtra(EXTRA_RESOURCE_IDS)!!

    /**
     * A move names the folder it takes the resources from, so the resources are moved folder by
     * folder.
     */
    private fun runOperation(copy: Boolean) {
        // Without a selected account the method returns and the screen stays open with nothing
        // queued.
        val accountId = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccountId ?: return
        val target = targetList().targetFolderId
        val operations = if (copy) {
            listOf(CopyResourcesOperation(accountId, resourceIds(), target))
        } else {
            // Pairs each resource with its parent, groups by parent and drops groups already in
            // the target. Example: ids [a, b, c], parents [p, p, q] and target q give {p: [a, b]},
            // so one move from p of a and b. The zip stops at the shorter array.
            resourceIds().zip(intent.getStringArrayExtra(EXTRA_PARENT_IDS)!!)
                .groupBy({ it.second }, { it.first })
                .filterKeys { it != target }
                .map { (parentId, ids) -> MoveResourcesOperation(accountId, parentId, ids.toTypedArray(), target) }
        }
        // Each operation is a separate service start carrying its own extra.
        operations.forEach {
            startService(Intent(this, QueueWorkerService::class.java).putExtra(KEY_RESTFS_OPERATION, it))
        }
        // RESULT_OK means the operations were queued, not that they have finished.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_COPY = "copy"
        const val EXTRA_RESOURCE_IDS = "resource_ids"
        const val EXTRA_PARENT_IDS = "parent_ids"
        const val EXTRA_TARGET_FOLDER_ID = "target_folder_id"
        private const val KEY_RESTFS_OPERATION = "com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION"
        /**
         * The calling fragment receives the result under this code in onActivityResult.
         */
        const val REQUEST_CODE = 41

        @JvmStatic
        fun startActivityForCopy(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?) =
            start(fragment, resources, targetFolderId, true)

        @JvmStatic
        fun startActivityForMove(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?) =
            start(fragment, resources, targetFolderId, false)

        private fun start(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?, copy: Boolean) {
            // The parent ids are mapped from the same collection in the same order as the resource
            // ids, which the zip in runOperation relies on.
            fragment.startActivityForResult(Intent(fragment.requireContext(), TargetOperationActivity::class.java)
                .putExtra(EXTRA_COPY, copy)
                .putExtra(EXTRA_RESOURCE_IDS, resources.map { it.resourceId }.toTypedArray())
                .putExtra(EXTRA_PARENT_IDS, resources.map { it.parentResourceId }.toTypedArray())
                .putExtra(EXTRA_TARGET_FOLDER_ID, targetFolderId), REQUEST_CODE)
        }
    }
}

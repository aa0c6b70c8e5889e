package com.meltarix.portal.android.onlinestorage.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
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
class TargetOperationActivity : FolderListActivity() {

    private val folders = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val copy = intent.getBooleanExtra(EXTRA_COPY, false)
        setTitle(if (copy) R.string.cloud_target_copy_title else R.string.cloud_target_move_title)
        folders.addAll(savedInstanceState?.getStringArrayList(EXTRA_TARGET_FOLDER_ID)
            ?: listOf(intent.getStringExtra(EXTRA_TARGET_FOLDER_ID) ?: SmartDriveCommunicator.getAliases().root))
        findViewById<Button>(R.id.target_confirm).apply {
            visibility = android.view.View.VISIBLE
            setText(if (copy) R.string.cloud_target_copy_here else R.string.cloud_target_move_here)
            setOnClickListener { runOperation(copy) }
        }
        showFolder(folders.last())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(EXTRA_TARGET_FOLDER_ID, folders)
    }

    override fun acceptsResource(resource: Resource) = resource.isContainer && resource.resourceId !in resourceIds()

    override fun onResourceClicked(resource: Resource) {
        folders.add(resource.resourceId)
        showFolder(resource.resourceId)
    }

    override fun onBackPressed() {
        if (folders.size > 1) {
            folders.removeAt(folders.size - 1)
            showFolder(folders.last())
        } else {
            super.onBackPressed()
        }
    }

    private fun resourceIds() = intent.getStringArrayExtra(EXTRA_RESOURCE_IDS)!!

    /**
     * A move names the folder it takes the resources from, so the resources are moved folder by
     * folder.
     */
    private fun runOperation(copy: Boolean) {
        val accountId = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccountId ?: return
        val target = folders.last()
        val operations = if (copy) {
            listOf(CopyResourcesOperation(accountId, resourceIds(), target))
        } else {
            resourceIds().zip(intent.getStringArrayExtra(EXTRA_PARENT_IDS)!!)
                .groupBy({ it.second }, { it.first })
                .filterKeys { it != target }
                .map { (parentId, ids) -> MoveResourcesOperation(accountId, parentId, ids.toTypedArray(), target) }
        }
        operations.forEach {
            startService(Intent(this, QueueWorkerService::class.java).putExtra(KEY_RESTFS_OPERATION, it))
        }
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_COPY = "copy"
        const val EXTRA_RESOURCE_IDS = "resource_ids"
        const val EXTRA_PARENT_IDS = "parent_ids"
        const val EXTRA_TARGET_FOLDER_ID = "target_folder_id"
        private const val KEY_RESTFS_OPERATION = "com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION"
        const val REQUEST_CODE = 41

        @JvmStatic
        fun startActivityForCopy(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?) =
            start(fragment, resources, targetFolderId, true)

        @JvmStatic
        fun startActivityForMove(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?) =
            start(fragment, resources, targetFolderId, false)

        private fun start(fragment: Fragment, resources: Collection<Resource>, targetFolderId: String?, copy: Boolean) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), TargetOperationActivity::class.java)
                .putExtra(EXTRA_COPY, copy)
                .putExtra(EXTRA_RESOURCE_IDS, resources.map { it.resourceId }.toTypedArray())
                .putExtra(EXTRA_PARENT_IDS, resources.map { it.parentResourceId }.toTypedArray())
                .putExtra(EXTRA_TARGET_FOLDER_ID, targetFolderId), REQUEST_CODE)
        }
    }
}

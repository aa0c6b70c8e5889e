/*
 * A base screen that lists one folder of the selected account. showFolder first shows what the
 * database holds, then asks RestFS for the folder and shows the database again. Subclasses choose
 * which resources appear, react once a list is shown, and handle clicks. All the work runs in a
 * main-thread scope that is cancelled when the screen is destroyed.
 */
package com.meltarix.portal.android.onlinestorage.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A screen listing one folder of the selected account: the stored content first, then what
 * RestFS answers.
 */
abstract class FolderListActivity : AppCompatActivity() {

    protected lateinit var listView: ListView
    /**
     * This list is indexed by click position, so it must stay in the adapter's order. show sets
     * both from the same filtered list.
     */
    protected var shownResources: List<Resource> = emptyList()
    /**
     * Runs on the main thread, so show can touch the views directly; onDestroy cancels it.
     */
    private val scope = MainScope()
    /**
     * Built on first use, which here is the first showFolder call.
     */
    private val repository by lazy {
        val component = ComponentProvider.getApplicationComponent()
        ExplorerRepository(component.context, component.onlineStorageAccountManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_folder_list)
        listView = findViewById(R.id.folder_list)
        listView.setOnItemClickListener { _, _, position, _ -> onResourceClicked(shownResources[position]) }
    }

    protected fun showFolder(folderId: String) {
        scope.launch {
            // A null result from the database shows nothing and leaves the current list in place.
            repository.getFolderContentFromDB(folderId)?.let { show(it) }
            try {
                // A SmartDriveException leaves the stored content on screen and is only logged.
                // Other exceptions are not caught here.
                repository.requestFolderContent(folderId)
                repository.getFolderContentFromDB(folderId)?.let { show(it) }
            } catch (e: SmartDriveException) {
                Timber.w(e, "Folder %s not listed", folderId)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun show(resources: List<Resource>) {
        // The filter runs before the adapter is built, so names and shownResources keep the same
        // positions.
        shownResources = resources.filter { acceptsResource(it) }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, shownResources.map { it.name })
        // Called after each show, so it runs twice when both the stored list and the refreshed
        // list appear.
        onFolderShown()
    }

    protected open fun acceptsResource(resource: Resource) = true

    protected open fun onFolderShown() {
    }

    protected abstract fun onResourceClicked(resource: Resource)
}

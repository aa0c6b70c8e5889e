/*
 * Opens one cloud folder named by the intent extras and titles it with the given name. After each
 * list is shown, it scrolls to a requested resource. Tapping a folder opens that folder in a new
 * instance of this screen.
 */
package com.meltarix.portal.android.onlinestorage.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * A folder of the cloud, opened from another screen, such as the folder of a photo of the
 * timeline with that photo in view.
 */
class ResourceBrowserActivity : FolderListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_NAME)
        // The !! throws if the extra is missing, so every start must pass a resource id.
        showFolder(intent.getStringExtra(EXTRA_RESOURCE_ID)!!)
    }

    override fun onFolderShown() {
        // This yields -1 when the resource is not in the list, for example before the refreshed
        // list arrives; the selection then stays as it is.
        val position = shownResources.indexOfFirst { it.resourceId == intent.getStringExtra(EXTRA_SCROLL_TO_RESOURCE_ID) }
        if (position >= 0) {
            listView.setSelection(position)
        }
    }

    override fun onResourceClicked(resource: Resource) {
        if (resource.isContainer) {
            // Each subfolder gets a new screen on the back stack, so Back returns to the parent.
            // Tapped files do nothing.
            startActivity(this, resource.resourceId, resource.name)
        }
    }

    companion object {
        const val EXTRA_RESOURCE_ID = "resource_id"
        const val EXTRA_NAME = "name"
        const val EXTRA_SCROLL_TO_RESOURCE_ID = "scroll_to_resource_id"

        @JvmStatic
        fun startActivity(activity: Activity?, resourceId: String, name: String) =
            startActivity(activity, resourceId, name, null)

        @JvmStatic
        fun startActivity(activity: Activity?, parentId: String, name: String, scrollToResourceId: String?) {
            // With a null activity, nothing is started.
            activity?.startActivity(Intent(activity, ResourceBrowserActivity::class.java)
                .putExtra(EXTRA_RESOURCE_ID, parentId)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_SCROLL_TO_RESOURCE_ID, scrollToResourceId))
        }
    }
}

/*
 * Shows the open uploads through the shared queue screen. It adds a menu entry for more storage
 * while the queue holds an upload that failed for lack of quota, and that entry starts the
 * upselling flow from this screen.
 */
package com.meltarix.portal.android.onlinestorage.transfer.ui

import android.app.Activity
import android.content.Intent
import android.view.Menu
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper

/**
 * The uploads waiting, running or failed.
 */
class UploadQueueActivity : TransferQueueActivity(TransferQueueHelper.DIRECTION_UPLOAD) {

    /**
     * An upload that failed for want of storage offers more of it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Checked only when the options menu is built, not on each refresh. A quota failure that
        // appears later shows only once the menu is created again.
        if (ComponentProvider.getApplicationComponent().transferQueueHelper.hasQuotaExceededFailedItem()) {
            menu.add(R.string.cloud_upselling_more_storage).setOnMenuItemClickListener {
                UpsellingPerformer().startUpsellingFromUploadQueue(this)
                true
            }
        }
        // Returning true shows the menu even when it holds no entry.
        return true
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, UploadQueueActivity::class.java))
    }
}

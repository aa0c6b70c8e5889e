/*
 * Shows the open download transfers by handing the download direction to the shared queue screen.
 * startActivity is static so that Java callers can open it.
 */
package com.meltarix.portal.android.onlinestorage.transfer.ui

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper

/**
 * The downloads waiting, running or failed.
 */
class DownloadQueueActivity : TransferQueueActivity(TransferQueueHelper.DIRECTION_DOWNLOAD) {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, DownloadQueueActivity::class.java))
    }
}

package com.meltarix.portal.android.onlinestorage.transfer.ui

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper

/**
 * The uploads waiting, running or failed.
 */
class UploadQueueActivity : TransferQueueActivity(TransferQueueHelper.DIRECTION_UPLOAD) {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, UploadQueueActivity::class.java))
    }
}

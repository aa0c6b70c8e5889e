package com.meltarix.portal.android.onlinestorage.pcl

import android.app.Activity
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher

/**
 * A message's action in the cloud screens opens its page in the browser.
 */
class OnlineStoragePclActionExecutor(private val customTabsLauncher: CustomTabsLauncher) : PCLActionExecutor {

    override fun execute(activity: Activity, message: PCLMessage) {
        customTabsLauncher.launch(message.actionUrl, activity)
    }
}

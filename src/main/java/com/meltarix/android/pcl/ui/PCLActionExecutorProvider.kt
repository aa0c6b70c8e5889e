package com.meltarix.android.pcl.ui

import android.app.Activity
import com.meltarix.android.pcl.model.PCLMessage

/**
 * Carries out the action of a message that was tapped.
 */
interface PCLActionExecutor {
    fun execute(activity: Activity, message: PCLMessage)
}

/**
 * A screen that shows campaign messages and knows what their actions do there.
 */
interface PCLActionExecutorProvider {
    fun getPCLActionExecutor(): PCLActionExecutor
}

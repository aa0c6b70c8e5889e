package com.meltarix.portal.android.onlinestorage.pcl

import android.view.View
import androidx.fragment.app.FragmentManager
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.ui.PCLItemView

/**
 * Puts a campaign message into a screen's band; it fades in unless the screen only came back
 * after a rotation, where it was on show already.
 */
class PclDisplayer {

    fun displayPcl(
        message: PCLMessage,
        actionExecutor: OnlineStoragePclActionExecutor,
        fragmentManager: FragmentManager,
        itemView: PCLItemView,
        sameOrientation: Boolean
    ) {
        itemView.show(message.text, View.OnClickListener {
            if (!fragmentManager.isStateSaved) {
                (itemView.context as? android.app.Activity)?.let { actionExecutor.execute(it, message) }
            }
        })
        if (sameOrientation) {
            itemView.alpha = 0f
            itemView.animate().alpha(1f)
        }
    }
}

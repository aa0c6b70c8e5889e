/*
 * Shows the first day's header as TimelineSectionViewHolder does, on the same layout, and adds a
 * cloud icon whose state follows the auto-upload flag. A tap on the cloud goes to the listener
 * given at creation.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The first day's header, with the auto-upload state as a cloud that opens its dialog.
 */
class TimelineSectionWithStatusViewHolder(
    itemView: View,
    onCloudClickedListener: OnCloudClickedListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface OnCloudClickedListener {
        fun onCloudClicked()
    }

    private val title: TextView = itemView.findViewById(R.id.section_title)
    private val cloud: ImageView = itemView.findViewById(R.id.section_backup_status)

    init {
        // Set once per holder rather than per bind, since the listener does not depend on the
        // bound day.
        cloud.setOnClickListener { onCloudClickedListener.onCloudClicked() }
    }

    fun bind(section: TimelineItem.Section) {
        title.text = TimelineSectionViewHolder.formatDay(itemView, section.timestamp)
        // Read at every bind, so a rebound header shows the current setting.
        val autoUploadEnabled = ComponentProvider.getApplicationComponent().autoUploadManager.isAutoUploadEnabled
        cloud.visibility = View.VISIBLE
        // The activated state carries the flag to the icon's drawable states.
        cloud.isActivated = autoUploadEnabled
        // The same strings as BackupDialog, so the spoken description matches the dialog's text.
        cloud.contentDescription = itemView.context.getString(
            if (autoUploadEnabled) R.string.cloud_timeline_backup_on else R.string.cloud_timeline_backup_off
        )
    }

    companion object {
        fun create(parent: ViewGroup, onCloudClickedListener: OnCloudClickedListener) =
            TimelineSectionWithStatusViewHolder(TimelineSectionViewHolder.inflate(parent), onCloudClickedListener)
    }
}

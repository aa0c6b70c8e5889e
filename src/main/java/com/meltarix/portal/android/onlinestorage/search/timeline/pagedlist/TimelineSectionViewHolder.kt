/*
 * Binds a day header's date text; its companion also serves TimelineSectionWithStatusViewHolder,
 * which shares the layout through inflate and the text through formatDay.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The header of a day: its date, with the weekday.
 */
class TimelineSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.section_title)

    /**
     * The text shows date, weekday and year of the section's timestamp.
     */
    fun bind(section: TimelineItem.Section) {
        title.text = formatDay(itemView, section.timestamp)
    }

    companion object {
        fun create(parent: ViewGroup): TimelineSectionViewHolder =
            TimelineSectionViewHolder(inflate(parent))

        /**
         * Internal so the header with status can inflate the same layout.
         */
        internal fun inflate(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.cloud_item_timeline_section, parent, false)

        // The days are midnight GMT, so they are shown in GMT too.
        internal fun formatDay(view: View, timestamp: Long): String =
            DateUtils.formatDateRange(view.context, java.util.Formatter(), timestamp, timestamp,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR, "GMT").toString()
    }
}

package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.TimelineResource

/**
 * An item of the stored timeline: a resource, or a placeholder for one of a day whose resources
 * are not loaded yet.
 */
sealed class TimelineStoreItem {

    abstract val date: Long

    data class Placeholder(override val date: Long) : TimelineStoreItem()

    data class Resource(val timelineResource: TimelineResource) : TimelineStoreItem() {
        // The timeline is ordered by when a photo was taken; the upload time stands in without it.
        override val date: Long
            get() = timelineResource.creationMillis ?: timelineResource.serverCreationMillis
    }

    fun toTimelineItem(id: Long): TimelineItem =
            TimelineItem(id, date, (this as? Resource)?.timelineResource)

    companion object {
        fun fromTimelineItem(item: TimelineItem): TimelineStoreItem =
                item.resource?.let { Resource(it) } ?: Placeholder(item.date)
    }
}

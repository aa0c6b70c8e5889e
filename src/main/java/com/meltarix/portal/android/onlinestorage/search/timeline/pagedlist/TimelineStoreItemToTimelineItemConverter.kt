/*
 * Turns store rows into timeline items: stored resources become resource items, and any other
 * store item becomes a placeholder carrying its date.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.toResource

class TimelineStoreItemToTimelineItemConverter {
    fun mapToTimelineItem(timelineStoreItem: TimelineStoreItem): TimelineItem {
        return if (timelineStoreItem is TimelineStoreItem.Resource) {
            TimelineItem.Resource(timelineStoreItem.timelineResource.toResource())
        } else {
            // A placeholder keeps only the date, which the adapter uses for its id and fast-scroll
            // title.
            TimelineItem.Placeholder(timelineStoreItem.date)
        }
    }
}

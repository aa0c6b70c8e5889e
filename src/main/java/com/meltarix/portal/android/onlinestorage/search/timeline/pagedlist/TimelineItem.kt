package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

/**
 * A cell of the photo timeline: a photo or video, the header of its day, or a cell for one not
 * loaded yet.
 */
sealed class TimelineItem {

    data class Resource(
        val resource: com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
    ) : TimelineItem()

    data class Section(val timestamp: Long) : TimelineItem()

    data class Placeholder(val timestamp: Long) : TimelineItem()
}

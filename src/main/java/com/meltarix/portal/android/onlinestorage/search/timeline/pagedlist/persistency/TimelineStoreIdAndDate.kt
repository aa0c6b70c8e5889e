package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

/**
 * A stored item's row id and capture date (milliseconds), enough to count the items per day.
 */
data class TimelineStoreIdAndDate(val date: Long, val id: Long)

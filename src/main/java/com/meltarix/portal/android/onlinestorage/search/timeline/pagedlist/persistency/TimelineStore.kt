package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

/**
 * The photo timeline of one account kept on the device: resources and placeholders ordered by
 * their capture date, newest first.
 */
interface TimelineStore {

    fun hasPersistedContent(): Boolean

    fun getItemsAtPositionSortedByDate(position: Int = 0, count: Int = Int.MAX_VALUE): List<TimelineStoreItem>

    fun getAllItemsSortedByDate(): List<TimelineStoreIdAndDate>

    fun removeItems(itemsIds: List<Long>)

    fun replaceItems(newItemsToReplaceItemsWithGivenId: Map<Long, TimelineStoreItem>)

    fun insertItems(newItems: List<TimelineStoreItem>)

    fun getItemsCount(): Int

    fun cleanUpTimeline()

    companion object {
        const val PAGE_SIZE = 300
    }
}

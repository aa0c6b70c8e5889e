/*
 * Wraps the Room DAO as a TimelineStore, converting between TimelineStoreItem and the DAO's row
 * type on the way in and out. Reads pass straight through, and deletions are split into batches of
 * a bounded size.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

import androidx.sqlite.db.SimpleSQLiteQuery

import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.TimelineItemDao

internal class RoomTimelineStore(
        private val dao: TimelineItemDao
) : TimelineStore {

    /**
     * The sqlite_sequence row for an AUTOINCREMENT table records the highest id issued so far.
     * Adding one makes a stored seq of 0 still count as positive, so the result reflects ids ever
     * issued rather than the current row count.
     */
    override fun hasPersistedContent() =
            dao.hasPersistedContent(
                    SimpleSQLiteQuery("SELECT seq + 1 FROM main.sqlite_sequence WHERE name = 'timeline_ordered_items'")) > 0

    override fun getItemsAtPositionSortedByDate(position: Int, count: Int): List<TimelineStoreItem> {
        val itemsAtPositionSortedByDate = dao.getItemsAtPositionSortedByDate(position, count)
        return itemsAtPositionSortedByDate.map { TimelineStoreItem.fromTimelineItem(it) }
    }

    override fun getAllItemsSortedByDate(): List<TimelineStoreIdAndDate> {
        val allItemsSortedByDate = dao.getAllItemsSortedByDate()
        return allItemsSortedByDate.map { TimelineStoreIdAndDate(date = it.date, id = it.id) }
    }

    override fun removeItems(itemsIds: List<Long>) {
        // Keeps each delete statement within the parameter limit. For example, 2500 ids become
        // three DAO calls of 999, 999 and 502.
        itemsIds.chunked(MAX_NUMBER_SQL_PARAMS).forEach { chunk -> dao.removeItems(chunk) }
    }

    /**
     * Each entry's key is passed to toTimelineItem as the id, so the rows written carry the ids of
     * the items they replace.
     */
    override fun replaceItems(newItemsToReplaceItemsWithGivenId: Map<Long, TimelineStoreItem>) =
            dao.insertItems(newItemsToReplaceItemsWithGivenId.map { it.value.toTimelineItem(it.key) })

    override fun insertItems(newItems: List<TimelineStoreItem>) {
        // Unlike replaceItems, new items are given id 0 rather than an existing row's id.
        dao.insertItems(newItems.map { it.toTimelineItem(0L) })
    }

    override fun getItemsCount() = dao.getItemsCount()

    override fun cleanUpTimeline() = dao.deleteTimelineTable()

    override fun toString() = "RoomTimelineStore(dao=$dao)"

    companion object {

        /**
         * Maximum number of SQL parameters passed in one statement.
         */
        const val MAX_NUMBER_SQL_PARAMS = 999
    }
}

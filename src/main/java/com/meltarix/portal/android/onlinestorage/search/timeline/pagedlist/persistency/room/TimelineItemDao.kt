/*
 * Room access to the timeline_ordered_items table: paged and full reads ordered by newest
 * captureDate first with ascending id breaking ties, a row count, deletion by id list or of every
 * row, and a raw query that returns one Long built by the caller. replaceItems swaps the whole
 * table content in one transaction.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface TimelineItemDao {

    companion object {
        /**
         * Specifying id as 0L lets SQLite autoincrement the id.
         */
        const val AUTOINCREMENTED_UNIQUE_ID = 0L
    }

    /**
     * MAX over an empty table yields NULL, so this returns null when no rows exist.
     */
    @Query("SELECT MAX(id) FROM timeline_ordered_items")
    fun maxID(): Long?

    @Query("SELECT * FROM timeline_ordered_items ORDER BY captureDate DESC, id ASC LIMIT :count OFFSET :position")
    fun getItemsAtPositionSortedByDate(position: Int, count: Int): List<TimelineItem>

    @Query("SELECT * FROM timeline_ordered_items ORDER BY captureDate DESC, id ASC")
    fun getAllItemsSortedByDate(): List<TimelineItem>

    @Query("SELECT COUNT(*) FROM timeline_ordered_items")
    fun getItemsCount(): Int

    @Query("DELETE FROM timeline_ordered_items WHERE id IN (:ids)")
    fun removeItems(ids: List<Long>)

    @Query("DELETE FROM timeline_ordered_items")
    fun deleteTimelineTable()

    @RawQuery
    fun hasPersistedContent(query: SupportSQLiteQuery): Long

    /**
     * Delete and insert share one transaction, so a failing insert also rolls back the delete and
     * the old rows stay.
     */
    @Transaction
    fun replaceItems(newItems: Collection<TimelineItem>) {
        deleteTimelineTable()
        insertItems(newItems.toList())
    }

    /**
     * A row that conflicts with an existing one overwrites it instead of failing the whole insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(newItems: List<TimelineItem>)
}

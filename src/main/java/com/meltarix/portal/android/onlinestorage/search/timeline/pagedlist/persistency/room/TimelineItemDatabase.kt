/*
 * Room database with one entity, the timeline rows, reached through timelineItemDao.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [TimelineItem::class], version = 1, exportSchema = false)
abstract class TimelineItemDatabase : RoomDatabase() {

    abstract fun timelineItemDao(): TimelineItemDao
}

package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row of the stored timeline; a placeholder has no resource.
 */
@Entity(tableName = "timeline_ordered_items", indices = [Index("captureDate"), Index("resourceId")])
data class TimelineItem(
        @PrimaryKey(autoGenerate = true) val id: Long,
        @ColumnInfo(name = "captureDate") val date: Long,
        @Embedded val resource: TimelineResource?
)

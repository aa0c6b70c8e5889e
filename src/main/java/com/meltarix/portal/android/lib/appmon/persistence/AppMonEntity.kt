package com.meltarix.portal.android.lib.appmon.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored event: its kind and its fields as JSON, in the order the events were made.
 */
@Entity(tableName = "appmon_event")
data class AppMonEntity(
    @PrimaryKey val id: String,
    val type: String,
    val payload: String,
    val createdAt: Long
)

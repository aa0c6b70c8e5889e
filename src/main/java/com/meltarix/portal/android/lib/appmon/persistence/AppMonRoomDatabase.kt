/*
 * Room database holding only the stored event table, at schema version 1, with no exported schema.
 */
package com.meltarix.portal.android.lib.appmon.persistence

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AppMonEntity::class], version = 1, exportSchema = false)
abstract class AppMonRoomDatabase : RoomDatabase() {

    abstract fun appMonEntityDao(): AppMonEntityDao
}

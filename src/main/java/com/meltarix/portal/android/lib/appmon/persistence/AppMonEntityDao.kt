/*
 * Room access to the stored event table. An insert replaces any row with the same id, a delete
 * removes one id, and getAll returns the rows oldest first by createdAt, with ties ordered by
 * rowid.
 */
package com.meltarix.portal.android.lib.appmon.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppMonEntityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AppMonEntity)

    @Query("DELETE FROM appmon_event WHERE id = :id")
    fun delete(id: String)

    @Query("SELECT * FROM appmon_event ORDER BY createdAt, rowid")
    fun getAll(): List<AppMonEntity>
}

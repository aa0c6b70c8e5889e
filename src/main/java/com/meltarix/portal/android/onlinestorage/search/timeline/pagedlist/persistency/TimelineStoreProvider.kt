/*
 * Hands out one TimelineStore per account, each backed by its own Room database file named after
 * the account id. Stores are cached in memory, so repeated requests for an account reuse the same
 * store and database. The no-argument form uses the currently selected account and throws if none
 * is selected.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

import androidx.room.Room
import androidx.room.RoomDatabase

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.TimelineItemDao
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room.TimelineItemDatabase

class TimelineStoreProvider(
        val onlineStorageAccountManager: OnlineStorageAccountManager
) {

    /**
     * Keyed by AccountId.value, so two AccountId objects with the same value share one store.
     */
    private val stores = hashMapOf<String, TimelineStore>()

    fun provide(): TimelineStore {
        return provide(onlineStorageAccountManager.selectedAccountId!!)
    }

    fun provide(accountId: AccountId): TimelineStore {
        // On a cache miss the database is built and the store is remembered, so each account's
        // database is built once per provider instance.
        return stores[accountId.value] ?: run {
            RoomTimelineStore(constructDao(accountId.value)).also {
                stores[accountId.value] = it
            }
        }
    }

    /**
     * Creation and access to dao must be not on the main thread.
     * @returns an instance of [TimelineItemDao]
     */
    private fun constructDao(accountId: String): TimelineItemDao {
        val applicationComponent = ComponentProvider.getApplicationComponent()
        // For account "abc" the file is "abc_timeline.db", which keeps each account's timeline in
        // a separate database.
        val timelineItemDatabase = Room.databaseBuilder(
                applicationComponent.context, TimelineItemDatabase::class.java, "${accountId}_timeline.db")
        // Sets SQLite's rollback journal to TRUNCATE instead of leaving the choice to Room.
        timelineItemDatabase.setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
        return timelineItemDatabase.build().timelineItemDao()
    }
}

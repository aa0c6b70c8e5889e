/*
 * Runs SearchRepository.searchInNetwork against the RestFS server from StandInServers. It checks
 * that a name search covers the given folder and its subfolders but not the folders above it. It
 * also checks that an empty list comes back when no cloud account is signed in.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The file search of the selected account, in a folder and its subfolders.
 */
@RunWith(RobolectricTestRunner::class)
class SearchRepositoryTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun findsFilesByNameInTheFolderAndBelowIt() {
        val module = CloudTestModule(servers, "alice@example.com")
        val account = "alice@example.com"
        // Folder tree: ROOT > Trips > Rome; each beach file sits at a different depth.
        val trips = servers.restFs.addFolder(account, RestFsServer.ROOT, "Trips")
        val rome = servers.restFs.addFolder(account, trips, "Rome")
        servers.restFs.addFile(account, rome, "rome-beach.jpg", "image/jpeg", ByteArray(4), 1L, 200)
        servers.restFs.addFile(account, trips, "beach-list.txt", "text/plain", ByteArray(2), 1L, 0)
        // Lies above the searched folder, so it must not be found.
        servers.restFs.addFile(account, RestFsServer.ROOT, "beach-elsewhere.txt", "text/plain", ByteArray(2), 1L, 0)
        val repository = SearchRepository(module.manager, DailyAggregationResponseConverter())

        val found = repository.searchInNetwork("beach", trips)

        // Sorted because the result order is not part of the check; the Rome file proves the
        // search reaches subfolders.
        assertEquals(listOf("beach-list.txt", "rome-beach.jpg"), found.map { it.name }.sorted())
        // The parent is the immediate folder Rome, not the folder that was searched.
        assertEquals(rome, found.first { it.name == "rome-beach.jpg" }.parentResourceId)
    }

    @Test
    fun withoutACloudAccountThereIsNothingToFind() {
        // No account is passed, so the manager built below has no cloud account selected.
        val module = CloudTestModule(servers)
        val repository = SearchRepository(OnlineStorageAccountManager(module.app, module.app.hostApi), DailyAggregationResponseConverter())

        // Expects an empty list, not an exception.
        assertTrue(repository.searchInNetwork("beach", RestFsServer.ROOT).isEmpty())
    }
}

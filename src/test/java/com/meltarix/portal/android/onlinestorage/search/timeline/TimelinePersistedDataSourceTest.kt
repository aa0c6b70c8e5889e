/*
 * Builds TimelinePersistedDataSource instances that share one TimelineStoreProvider. It checks
 * that the first load syncs the RestFS photos and videos into the account's store and shows them
 * under day sections, newest first. A second source started with initialize(true) must show the
 * same list, and the store must hold one item per media file. Trashing a photo through
 * ResourceRepository, followed by invalidateSoft, must drop it from both the list and the store.
 * Store reads go through offMain, and list checks poll the idled main looper.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.os.Looper
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.DailyAggregationConverter
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePersistedDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineStoreItemToTimelineItemConverter
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.NetworkResponseInconsistencyDetector
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The persisted photo timeline: synced from RestFS into the account's Room store, shown by day.
 */
@RunWith(RobolectricTestRunner::class)
class TimelinePersistedDataSourceTest {

    private val servers = StandInServers.start(0)
    private val account = "tina@example.com"
    private val module = CloudTestModule(servers, account)
    /**
     * Shared by every data source and every store read in a test, so they all see the same store.
     */
    private val storeProvider = TimelineStoreProvider(module.manager)

    @After
    fun stop() = servers.stop()

    /**
     * Each call builds a new data source on the shared store provider.
     */
    private fun dataSource() = TimelinePersistedDataSource(
        SearchRepository(module.manager, DailyAggregationResponseConverter()), DailyAggregationConverter(),
        TimelineStoreItemToTimelineItemConverter(), storeProvider, NetworkResponseInconsistencyDetector()
    )

    /**
     * Sections show as their timestamp (a Long), so expected lists mix Long and String values.
     */
    private fun TimelinePersistedDataSource.shown(): List<Any> = pagedList.value.orEmpty().map {
        when (it) {
            is TimelineItem.Section -> it.timestamp
            is TimelineItem.Resource -> it.resource.name
            is TimelineItem.Placeholder -> "placeholder"
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    // Room refuses the main thread
    private fun <T> offMain(read: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(read).get()

    @Test
    fun syncsThePhotosIntoTheStoreAndShowsThemByDayNewestFirst() {
        servers.restFs.addFile(account, RestFsServer.ROOT, "a.jpg", "image/jpeg", ByteArray(3), DAY_1 + 1000, 800)
        // Same day as a.jpg but later, so it is listed first within DAY_1.
        servers.restFs.addFile(account, RestFsServer.ROOT, "b.jpg", "image/jpeg", ByteArray(3), DAY_1 + 2000, 800)
        servers.restFs.addFile(account, RestFsServer.ROOT, "c.mp4", "video/mp4", ByteArray(3), DAY_2, 800)
        // Not a photo or video, so it is neither shown nor stored.
        servers.restFs.addFile(account, RestFsServer.ROOT, "notes.txt", "text/plain", ByteArray(3), DAY_2, 0)
        // DAY_2 is newer, so its section and c.mp4 come before DAY_1.
        val expected = listOf(DAY_2, "c.mp4", DAY_1, "b.jpg", "a.jpg")

        val source = dataSource()
        source.initialize(false)
        // The list must match, not just the loading state.
        waitFor { source.initialPageLoadingState.value == LoadingState.DONE && source.shown() == expected }

        // A new screen shows the stored timeline first, as a preview
        val next = dataSource()
        // Started with true, unlike the source above.
        next.initialize(true)
        waitFor { next.shown() == expected }
        // Three media files stored; sections and notes.txt are not counted.
        assertEquals(3, offMain { storeProvider.provide().getItemsCount() })
    }

    @Test
    fun aPhotoTrashedFromTheTimelineLeavesTheStoreAndTheList() {
        // The returned id is checked against the store at the end.
        val kept = servers.restFs.addFile(account, RestFsServer.ROOT, "kept.jpg", "image/jpeg", ByteArray(3), DAY_1, 800)
        val folder = servers.restFs.addFolder(account, RestFsServer.ROOT, "Trip")
        // One millisecond later than kept.jpg, so it is listed first, and it sits in a subfolder.
        servers.restFs.addFile(account, folder, "trashed.jpg", "image/jpeg", ByteArray(3), DAY_1 + 1, 800)
        val source = dataSource()
        source.initialize(false)
        waitFor { source.shown() == listOf(DAY_1, "trashed.jpg", "kept.jpg") }

        // The resources are taken from the list itself, so the trash call gets the objects the
        // timeline holds.
        val resources = source.pagedList.value!!.filterIsInstance<TimelineItem.Resource>().map { it.resource }
        ResourceRepository(module.manager, module.app, com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper(module.app)).moveToTrash(resources.filter { it.name == "trashed.jpg" })
        // invalidateSoft must bring the list up to date with the trash.
        source.invalidateSoft()

        waitFor { source.shown() == listOf(DAY_1, "kept.jpg") }
        // Only kept.jpg's resource id stays in the store.
        assertEquals(listOf(kept), offMain { storeProvider.provide().getItemsAtPositionSortedByDate() }.map { (it as TimelineStoreItem.Resource).timelineResource.resourceId })
    }

    companion object {
        /**
         * Rounds down to a multiple of 86,400,000 ms: 1,600,000,000,000 % 86,400,000 = 44,800,000,
         * so DAY_1 = 1,599,955,200,000.
         */
        const val DAY_1 = 1_600_000_000_000L - 1_600_000_000_000L % 86_400_000L
        /**
         * Exactly one 86,400,000 ms day after DAY_1.
         */
        const val DAY_2 = DAY_1 + 86_400_000L
    }
}

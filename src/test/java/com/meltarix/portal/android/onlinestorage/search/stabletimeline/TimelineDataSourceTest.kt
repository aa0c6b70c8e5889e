/*
 * Builds a TimelineDataSource on a SearchRepository for a signed-in module and checks what its
 * paged list shows after initialize. The expected list puts a "day" entry before each photo,
 * newest first, and year labels in the legend. After another file is added, invalidate must reload
 * the list with the new photo on top. The main looper is idled and polled because loads complete
 * asynchronously.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline

import android.os.Looper
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.TimelineDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.DailyAggregationConverter
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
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
 * The network-only photo timeline: day headers and legend from the day counts, photos from the
 * search, both up to the newest photo at the first load.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineDataSourceTest {

    private val servers = StandInServers.start(0)
    private val account = "nora@example.com"
    private val module = CloudTestModule(servers, account)

    @After
    fun stop() = servers.stop()

    /**
     * Polls up to 100 times 50 ms apart; the final assert fails with the condition still false.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    @Test
    fun showsThePhotosByDayAndPicksUpNewOnesOnAReload() {
        val day = 1_500_076_800_000L
        servers.restFs.addFile(account, RestFsServer.ROOT, "2017.jpg", "image/jpeg", ByteArray(3), day, 800)
        // 365 days of 86,400,000 ms later than 2017.jpg.
        servers.restFs.addFile(account, RestFsServer.ROOT, "2018.jpg", "image/jpeg", ByteArray(3), day + 365 * 86_400_000L, 800)
        // Same time and type as 2017.jpg with a different last argument, and it must not appear in
        // the list.
        servers.restFs.addFile(account, RestFsServer.ROOT, "thumb.jpg", "image/jpeg", ByteArray(3), day, 50)
        val source = TimelineDataSource(SearchRepository(module.manager, DailyAggregationResponseConverter()), DailyAggregationConverter())
        // Every item that is not a resource, such as a day header, is shown as "day".
        fun shown() = source.pagedList.value.orEmpty().map { (it as? TimelineItem.Resource)?.resource?.name ?: "day" }

        source.initialize()
        // Both the loading state and the content must match, so a DONE state with a partial list
        // keeps the wait going.
        waitFor { source.getInitialPageLoadingState().value == LoadingState.DONE && shown() == listOf("day", "2018.jpg", "day", "2017.jpg") }
        // One legend label per year, newest first.
        assertEquals(listOf("2018", "2017"), source.getLegendState().value!!.labels.map { it.text })

        // One day later than 2018.jpg, so it must come first.
        servers.restFs.addFile(account, RestFsServer.ROOT, "new.jpg", "image/jpeg", ByteArray(3), day + 366 * 86_400_000L, 800)
        // Reloads from the first page; without it the new file would not appear.
        source.invalidate()
        waitFor { shown() == listOf("day", "new.jpg", "day", "2018.jpg", "day", "2017.jpg") }
    }
}

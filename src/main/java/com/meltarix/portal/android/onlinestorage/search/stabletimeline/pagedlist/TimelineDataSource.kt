/*
 * TimelineDataSource hands the paged list, initial loading state and year legend to its callers
 * and forwards its lifecycle calls to the inner NetworkPages, which PagedDataSource drives.
 * NetworkPages shares three pieces of state among its methods: the sync point, the day counts read
 * at that point, and the pages already loaded. loadInitial must run first, since it fixes the sync
 * point and day counts that loadRange needs, and loadRange throws while none is set. An
 * invalidation that resets the sync point drops the sync point and loaded pages, so the next
 * initial load reads the server again.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.DailyAggregationConverter
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineHasChangedException
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineInconsistencyResponseWorker
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.InitialLoad
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.NetworkResponseInconsistencyDetector
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PageLoad
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PagedDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendState
import java.util.Date

/**
 * The photo timeline read from the network only: the day counts up to the newest photo give the
 * whole list as placeholders, which the pages of the search then fill in.
 */
class TimelineDataSource(
    private val searchRepository: SearchRepository,
    private val dailyAggregationConverter: DailyAggregationConverter
) {
    private val legendState = MutableLiveData<LegendState>()
    private val pages = NetworkPages()

    val pagedList: LiveData<List<TimelineItem>> = pages.pagedList

    fun getInitialPageLoadingState(): MutableLiveData<LoadingState> = pages.initialPageLoadingState

    fun getLegendState(): MutableLiveData<LegendState> = legendState

    fun initialize() = pages.initialize(false)

    fun invalidate() = pages.invalidateSoft()

    fun retryLastFailedPages() = pages.retryLastFailedPages()

    fun onListScrolled(toPosition: Int, scrollSpeed: Int) = pages.onListScrolled(toPosition, scrollSpeed)

    fun onCleared() = pages.onCleared()

    private inner class NetworkPages : PagedDataSource<TimelineItem>(
        PAGE_SIZE, CONCURRENT_PAGE_LOAD_THRESHOLD, SCROLL_REACTION_INTERVAL_MILLIS,
        NetworkResponseInconsistencyDetector(), TimelineInconsistencyResponseWorker
    ) {
        /**
         * Every page is asked up to the same moment, so that all describe one state of the
         * timeline; null until the day counts are read.
         */
        @Volatile
        private var syncPointMillis: Long? = null
        @Volatile
        private var dailyAggregation: Map<Date, Int> = emptyMap()
        // Loaded pages by page index, so a later initial load shows them instead of placeholders;
        // a concurrent map, as loadRange is not synchronized with loadInitial.
        private val loadedPages = java.util.concurrent.ConcurrentHashMap<Int, List<TimelineItem>>()

        // Nothing is stored locally, so there is no preview.
        override fun loadPreview(loadSize: Int): List<TimelineItem> = emptyList()

        @Synchronized
        override fun loadInitial(requestedStartPosition: Int, pageSize: Int): InitialLoad<TimelineItem> {
            // Only the first initial load after a reset reads the server; later ones reuse the day
            // counts.
            if (syncPointMillis == null) {
                val syncPoint = searchRepository.searchLatestByCreationDateResource().serverCreationMillis
                dailyAggregation = searchRepository.getPhotoTimelineDailyAggregation(syncPoint)
                // Set after dailyAggregation: loadRange checks syncPointMillis first, so once it
                // sees a sync point the matching day counts are already written.
                syncPointMillis = syncPoint
                // postValue, as LiveData allows it from any thread.
                legendState.postValue(dailyAggregationConverter.transformToLegendState(dailyAggregation))
            }
            // Days newest first, each expanded into its count of placeholders; e.g. two items on
            // one day and one on the day before give three placeholders, the first two carrying
            // the newer day.
            val placeholders = dailyAggregation.entries.sortedByDescending { it.key }
                .flatMap { (day, count) -> List(count) { TimelineItem.Placeholder(day.time) } }
            // Cut into pages of pageSize, each replaced by its loaded page if there is one; e.g.
            // 650 items give pages of 300, 300 and 50, the third placed at 600 for its headers.
            val initialPages = placeholders.chunked(pageSize).mapIndexed { index, page ->
                dailyAggregationConverter.addSectionsToCurrentPageWithTimelineItems(
                    dailyAggregation, loadedPages[index] ?: page, index * pageSize
                )
            }
            // The total counts items only, without headers.
            return InitialLoad.LocalResult(initialPages, placeholders.size)
        }

        override fun loadRange(startPosition: Int, loadSize: Int, ignoreListsSizeInconsistency: Boolean): PageLoad {
            // Without a sync point no page can match the placeholders, so this counts as a changed
            // timeline.
            val syncPoint = syncPointMillis ?: throw TimelineHasChangedException("No sync point")
            val page = searchRepository.getPhotoTimeline(startPosition, loadSize, syncPoint)
            val expected = dailyAggregation.values.sum()
            // The search's total must equal the sum of the day counts, e.g. 651 against 650
            // throws, unless the caller asks to ignore the difference.
            if (page.totalItemCount != expected && !ignoreListsSizeInconsistency) {
                throw TimelineHasChangedException("The search finds ${page.totalItemCount} items, the days count $expected")
            }
            val items = page.resources.map { TimelineItem.Resource(it) }
            // Stored under the index loadInitial looks up, e.g. start 600 with size 300 goes to
            // page 2.
            loadedPages[startPosition / loadSize] = items
            return PageLoad.Result(dailyAggregationConverter.addSectionsToCurrentPageWithTimelineItems(dailyAggregation, items, startPosition))
        }

        override fun invalidate(
            resetSyncPoint: Boolean,
            initializeFromNetworkOnly: Boolean,
            resetLastSeenPageId: Boolean,
            resetIgnoreTimelineInconsistency: Boolean,
            showPreview: Boolean
        ) {
            // Only a new sync point makes the stored pages stale; otherwise they survive the
            // invalidation.
            if (resetSyncPoint) {
                syncPointMillis = null
                loadedPages.clear()
            }
            // The placeholders come from the network too, so they are read again with it.
            super.invalidate(resetSyncPoint, false, resetLastSeenPageId, resetIgnoreTimelineInconsistency, showPreview)
        }
    }

    companion object {
        const val PAGE_SIZE = 300
        const val CONCURRENT_PAGE_LOAD_THRESHOLD = 3
        private const val SCROLL_REACTION_INTERVAL_MILLIS = 50
    }
}

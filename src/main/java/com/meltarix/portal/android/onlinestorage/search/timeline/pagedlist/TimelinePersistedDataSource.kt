/*
 * Supplies timeline pages by reading the local TimelineStore and, on range loads, refreshing it
 * from SearchRepository. loadPreview and loadInitial read only the store and add date sections.
 * loadRange first fixes a sync point, the creation time of the newest resource, and fetches daily
 * aggregations up to it once; it then requests the page bounded by that point, writes it through
 * TimelineStoreUpdater and reads the stored page back. The store, its updater, the sync point, the
 * network-done flag and the aggregation map are shared across these calls, and invalidate with
 * resetSyncPoint forces a new sync point on the next range load.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import androidx.lifecycle.MutableLiveData

import com.meltarix.portal.android.onlinestorage.monitoring.categories.timelineinconsistency.TimelineInconsistencyValuesHolder
import com.meltarix.portal.android.onlinestorage.search.PagedResources
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.InitialLoad
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.NetworkResponseInconsistencyDetector
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PageLoad
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PagedDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStore
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreUpdater
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.getDailyAggregation
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendState

import java.util.Date
import java.util.TreeMap

import timber.log.Timber

class TimelinePersistedDataSource(
    private val searchRepository: SearchRepository,
    private val dailyAggregationConverter: DailyAggregationConverter,
    private val storeItemsConverter: TimelineStoreItemToTimelineItemConverter,
    private val timelineStoreProvider: TimelineStoreProvider,
    networkResponseInconsistencyDetector: NetworkResponseInconsistencyDetector
) : PagedDataSource<TimelineItem>(
    pageSize = PAGE_SIZE,
    concurrentLoadThreshold = CONCURRENT_PAGE_LOAD_THRESHOLD,
    scrollReactionIntervalMillis = SCROLL_REACTION_INTERVAL_MILLIS,
    networkAnomalyDetector = networkResponseInconsistencyDetector,
    logInconsistencyWorker = TimelineInconsistencyResponseWorker
) {
    companion object {
        /**
         * Passed to the base class, and also used as the page size when fetched resources are
         * written into the store.
         */
        const val PAGE_SIZE = 300
        const val CONCURRENT_PAGE_LOAD_THRESHOLD = 3
        private const val SCROLL_REACTION_INTERVAL_MILLIS = 50
    }

    /**
     * Cleared whenever the store is provided again, so the next range load pushes daily
     * aggregations into that store.
     */
    private var initialLoadFromNetworkDone = false
    /**
     * Null until the first range load. It survives store switches and is cleared only by
     * invalidate with resetSyncPoint.
     */
    private var syncPointMillis: Long? = null
    /**
     * Receives the scrollbar legend built in loadInitial; postValue lets it be set from a
     * background thread.
     */
    val legendState = MutableLiveData<LegendState>()

    /**
     * Maps days to item counts. It is rebuilt from the store in loadInitial and reused by
     * loadRange for sections and by the monitoring values.
     */
    private var dailyAggregation: Map<Date, Int> = TreeMap()
    private var timelineStore: TimelineStore = timelineStoreProvider.provide()
    private var timelineStoreUpdater: TimelineStoreUpdater = TimelineStoreUpdater(timelineStore)

    /**
     * Reads only the first loadSize stored items and builds sections from that page alone, leaving
     * dailyAggregation and the updater untouched.
     */
    override fun loadPreview(loadSize: Int): List<TimelineItem> {
        Timber.d("loadPreview(): loadSize= $loadSize timelineStore: $timelineStore")
        provideCorrectTimelineStore()
        val page = timelineStore.getItemsAtPositionSortedByDate(position = 0, count = loadSize)
        val previewDailyAggregation = getDailyAggregation(page)
        val pageWithTimelineItems = page.map(storeItemsConverter::mapToTimelineItem).toList()

        return dailyAggregationConverter.addSectionsToCurrentPageWithTimelineItems(
            previewDailyAggregation,
            pageWithTimelineItems,
            0
        )
    }

    override fun loadInitial(requestedStartPosition: Int, pageSize: Int): InitialLoad<TimelineItem> {
        Timber.d("loadInitial(): requestedStartPosition= $requestedStartPosition (ignored) timelineStore= $timelineStore")
        provideCorrectTimelineStore()
        // A fresh updater for the newly provided store keeps range loads writing into the same
        // store that was just read.
        timelineStoreUpdater = TimelineStoreUpdater(timelineStore)

        val firstPosition = 0
        val firstStorePage = timelineStore.getItemsAtPositionSortedByDate()
        val itemsInStorePage = firstStorePage.map(storeItemsConverter::mapToTimelineItem)

        dailyAggregation = getDailyAggregation(firstStorePage)
        val daysWithAggregations = dailyAggregation

        // Each chunk is sectioned with the full aggregation and its absolute start; for example,
        // with pageSize 300 the third chunk starts at 600.
        val initialPages = itemsInStorePage.chunked(pageSize).mapIndexed { index, currentPage ->
            dailyAggregationConverter.addSectionsToCurrentPageWithTimelineItems(
                daysWithAggregations,
                currentPage,
                index * pageSize + firstPosition
            )
        }

        legendState.postValue(dailyAggregationConverter.transformToLegendState(daysWithAggregations))
        // nothing loaded and nothing persisted yet: no local result to show
        return if (firstStorePage.isEmpty() && !timelineStore.hasPersistedContent()) {
            InitialLoad.LocalResultUnavailable()
        } else {
            // The size passed on counts store items only, not the section rows added above.
            InitialLoad.LocalResult(initialPages, firstStorePage.size)
        }
    }

    /**
     * Providing the store again clears the network-done flag but keeps syncPointMillis.
     */
    private fun provideCorrectTimelineStore() {
        timelineStore = timelineStoreProvider.provide()
        initialLoadFromNetworkDone = false
    }

    /**
     * Synchronized so that concurrent range loads run the fetch once: the first caller sets the
     * flag and the sync point, and later callers just return the stored value.
     */
    @Synchronized
    private fun loadInitialDataFromNetworkIfNeededAndGiveSyncPoint(
        ignoreListsSizeInconsistency: Boolean,
        timelineStoreUpdater: TimelineStoreUpdater
    ): Long {
        var timestampMilliseconds: Long? = syncPointMillis
        // Runs when the current store has no aggregations yet or no sync point exists. An existing
        // sync point is reused, so aggregations for a new store stay bounded by the earlier
        // timestamp.
        if (!initialLoadFromNetworkDone || timestampMilliseconds == null) {
            timestampMilliseconds = timestampMilliseconds
                ?: searchRepository.searchLatestByCreationDateResource().serverCreationMillis

            timelineStoreUpdater.updateWithNewDailyAggregations(
                searchRepository.getPhotoTimelineDailyAggregation(timestampMilliseconds),
                ignoreListsSizeInconsistency
            )

            initialLoadFromNetworkDone = true
            syncPointMillis = timestampMilliseconds
        }

        return timestampMilliseconds
    }

    override fun loadRange(startPosition: Int, loadSize: Int, ignoreListsSizeInconsistency: Boolean): PageLoad {
        Timber.d("loadRange(): startPosition=$startPosition ignore inconsistency:$ignoreListsSizeInconsistency timelineStore= $timelineStore")
        // The updater is read once so the aggregation update and the page write go to the same
        // updater, even if loadInitial replaces the field in the meantime.
        val timelineStoreUpdater = timelineStoreUpdater
        // Captured before the sync point is set, so it is true only on the call that establishes
        // it; that call returns a Result even when updatePage reports no change.
        val isSyncPointChange = syncPointMillis == null

        val oldestSyncedResourceMillis = loadInitialDataFromNetworkIfNeededAndGiveSyncPoint(
            ignoreListsSizeInconsistency,
            timelineStoreUpdater
        )

        val resultOfRequest = searchRepository.getPhotoTimeline(
            startPosition,
            loadSize,
            oldestSyncedResourceMillis
        )
        storeValuesForAPM(startPosition, resultOfRequest)

        // A Result re-reads the store at startPosition and returns whatever it now holds, with
        // sections added; otherwise the caller is told that nothing changed.
        return if (timelineStoreUpdater.updatePage(
                startPosition = startPosition,
                pageSize = PAGE_SIZE,
                newResources = resultOfRequest.resources,
                totalListSize = resultOfRequest.totalItemCount,
                ignoreListsSizeInconsistency = ignoreListsSizeInconsistency
            ) || isSyncPointChange
        ) {
            val items = timelineStore.getItemsAtPositionSortedByDate(startPosition, loadSize)
                .map(storeItemsConverter::mapToTimelineItem)

            PageLoad.Result(
                dailyAggregationConverter.addSectionsToCurrentPageWithTimelineItems(
                    dailyAggregation,
                    items,
                    startPosition
                )
            )
        } else {
            PageLoad.NoDataChange
        }
    }

    private fun storeValuesForAPM(
        requestedStartPosition: Int,
        resultOfRequest: PagedResources
    ) {
        // Only the first page records monitoring values: the server's total count, the number of
        // days and the sum of per-day counts in dailyAggregation.
        if (requestedStartPosition == 0) {
            TimelineInconsistencyValuesHolder.setSearchResultsCount(resultOfRequest.totalItemCount)
            TimelineInconsistencyValuesHolder.setFacetKeysCount(dailyAggregation.size)
            TimelineInconsistencyValuesHolder.setFacetValuesSum(dailyAggregation.values.sum())
        }
    }

    override fun invalidate(
        resetSyncPoint: Boolean,
        initializeFromNetworkOnly: Boolean,
        resetLastSeenPageId: Boolean,
        resetIgnoreTimelineInconsistency: Boolean,
        showPreview: Boolean
    ) {
        // Clearing this before the base invalidation makes the next loadRange fetch a new
        // newest-resource timestamp and new aggregations, even though initialLoadFromNetworkDone
        // stays set.
        if (resetSyncPoint) {
            syncPointMillis = null
        }
        super.invalidate(
            resetSyncPoint,
            initializeFromNetworkOnly,
            resetLastSeenPageId,
            resetIgnoreTimelineInconsistency,
            showPreview
        )
    }
}

/*
 * Loads a list in fixed-size pages numbered from 0 on a worker pool and publishes the flattened
 * page map to LiveData on the main thread. Each start bumps a generation counter under the lock.
 * Every worker carries the generation it began with and drops its result once the counter has
 * moved on. Page 0 comes from the network first; once it syncs, local pages are read again, the
 * list is published, and the pages next to the last seen one are fetched, capped by
 * concurrentLoadThreshold. A changed timeline restarts from the network only, and repeated changes
 * make loadRange ignore size mismatches.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineHasChangedException
import java.util.TreeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * A list read in pages of pageSize items: first what is known locally (loadPreview, loadInitial),
 * then page by page from the network (loadRange), the first page and those around the one last
 * seen. After the first network page the local pages are read again, so loadInitial must give
 * what the network brought. Every invalidation starts a new generation; pages of an older one are
 * dropped.
 */
abstract class PagedDataSource<T>(
    private val pageSize: Int,
    private val concurrentLoadThreshold: Int,
    private val scrollReactionIntervalMillis: Int,
    private val networkAnomalyDetector: NetworkResponseInconsistencyDetector,
    private val logInconsistencyWorker: (TimelineHasChangedException) -> Unit
) {
    /**
     * Set only inside publish's main-thread post; pagedList exposes it read-only.
     */
    private val list = MutableLiveData<List<T>>()
    val pagedList: LiveData<List<T>> = list
    val initialPageLoadingState = MutableLiveData<LoadingState>()

    /**
     * The pool size equals the cap loadPagesAroundLastSeen puts on pages in flight; a threshold of
     * zero or less makes this constructor throw.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(concurrentLoadThreshold)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()
    /**
     * Page number to items, kept sorted so flattening keeps page order. These maps and sets,
     * generation and firstPageSynced are read and written under lock.
     */
    private val pages = TreeMap<Int, List<T>>()
    /**
     * syncedPages holds the pages the network answered in this generation, loadingPages the pages
     * in flight, which also refuses a second load of the same page, and failedPages the pages
     * retryLastFailedPages loads again.
     */
    private val syncedPages = HashSet<Int>()
    private val loadingPages = HashSet<Int>()
    private val failedPages = HashSet<Int>()
    private var generation = 0
    private var initialized = false
    private var firstPageSynced = false

    @Volatile
    private var lastSeenPage = 0
    /**
     * Set by a worker after a persistent inconsistency and passed to every later loadRange; only
     * an invalidate that asks for it clears it, and the restart after a changed timeline does not.
     */
    @Volatile
    private var ignoreTimelineInconsistency = false
    private var lastScrollReactionMillis = 0L
    private val scrollToken = Any()

    abstract fun loadPreview(loadSize: Int): List<T>

    abstract fun loadInitial(requestedStartPosition: Int, pageSize: Int): InitialLoad<T>

    abstract fun loadRange(startPosition: Int, loadSize: Int, ignoreListsSizeInconsistency: Boolean): PageLoad

    /**
     * Only the first call starts loading; later calls do nothing, whatever showPreview they pass.
     */
    fun initialize(showPreview: Boolean) {
        if (!initialized) {
            initialized = true
            start(showPreview, false)
        }
    }

    /**
     * On an account change: everything is read again, the local store first.
     */
    fun invalidateHard() = invalidate(true, false, true, true, false)

    /**
     * On a refresh: the list stays on show while the network is asked again.
     */
    fun invalidateSoft() = invalidate(true, true, false, true, false)

    open fun invalidate(
        resetSyncPoint: Boolean,
        initializeFromNetworkOnly: Boolean,
        resetLastSeenPageId: Boolean,
        resetIgnoreTimelineInconsistency: Boolean,
        showPreview: Boolean
    ) {
        if (resetLastSeenPageId) {
            lastSeenPage = 0
        }
        if (resetIgnoreTimelineInconsistency) {
            ignoreTimelineInconsistency = false
        }
        // Every invalidation starts a new generation; the flags choose only what is reset first
        // and whether the held pages are kept and the local read skipped.
        start(showPreview, initializeFromNetworkOnly)
    }

    fun retryLastFailedPages() {
        // If page 0 has not synced and nothing is in flight, a network-only restart replaces
        // per-page retries; otherwise each failed page is loaded again, and loadPage skips any
        // already in flight.
        val (currentGeneration, failed, restart) = synchronized(lock) {
            Triple(generation, failedPages.toList(), !firstPageSynced && loadingPages.isEmpty())
        }
        if (restart) {
            start(false, true)
        } else {
            failed.forEach { loadPage(currentGeneration, it) }
        }
    }

    /**
     * position is the first visible row, headers included; fast flings are followed at most once
     * per scrollReactionIntervalMillis.
     */
    fun onListScrolled(position: Int, scrollSpeed: Int) {
        val now = SystemClock.uptimeMillis()
        // Within the interval after the last handled scroll, the call is reposted for the
        // interval's end, replacing any pending one, so only the newest position is handled; e.g.
        // interval 300, last reaction at 1000, call at 1100 runs at 1300.
        if (now - lastScrollReactionMillis < scrollReactionIntervalMillis) {
            mainHandler.removeCallbacksAndMessages(scrollToken)
            mainHandler.postAtTime({ onListScrolled(position, scrollSpeed) }, scrollToken, lastScrollReactionMillis + scrollReactionIntervalMillis)
            return
        }
        mainHandler.removeCallbacksAndMessages(scrollToken)
        lastScrollReactionMillis = now
        val currentGeneration = synchronized(lock) {
            var rows = 0
            // Sums page sizes in page order until position falls inside one; e.g. two pages of 300
            // and position 450 give page 1. A position past the end gives the last page, and no
            // pages give 0.
            lastSeenPage = pages.entries.firstOrNull { rows += it.value.size; position < rows }?.key ?: pages.keys.lastOrNull() ?: 0
            // Before page 0 syncs, only the page is recorded; onPageLoaded fetches the neighbours
            // once the first page arrives.
            if (!firstPageSynced) return
            generation
        }
        loadPagesAroundLastSeen(currentGeneration)
        Timber.v("onListScrolled(%d, %d): page %d", position, scrollSpeed, lastSeenPage)
    }

    /**
     * After this the pool rejects new tasks, so no loading call may follow.
     */
    fun onCleared() {
        mainHandler.removeCallbacksAndMessages(scrollToken)
        executor.shutdownNow()
    }

    private fun start(showPreview: Boolean, initializeFromNetworkOnly: Boolean) {
        // Clearing the page state and bumping the generation happen under one lock, so no worker
        // of the old generation can write between them.
        val currentGeneration = synchronized(lock) {
            syncedPages.clear()
            failedPages.clear()
            firstPageSynced = false
            if (!initializeFromNetworkOnly) {
                pages.clear()
            }
            ++generation
        }
        Timber.d("Generation %d: preview %b, network only %b", currentGeneration, showPreview, initializeFromNetworkOnly)
        // The loading state is shown only when nothing is on screen, so a refresh of a visible
        // list keeps it shown.
        if (list.value.isNullOrEmpty()) {
            initialPageLoadingState.postValue(LoadingState.LOADING)
        }
        executor.execute {
            try {
                if (showPreview) {
                    val preview = loadPreview(pageSize)
                    if (preview.isNotEmpty()) {
                        publish(currentGeneration, preview, LoadingState.DONE_PREVIEW)
                    }
                }
                if (!initializeFromNetworkOnly) {
                    readLocalPages(currentGeneration)
                }
                // Page 0 runs on this same worker, so the first network page always follows the
                // local read.
                loadPage(currentGeneration, 0, onThisThread = true)
            } catch (e: Exception) {
                // Reached by failures of loadPreview or loadInitial; loadRange failures are caught
                // inside loadPage.
                Timber.w(e, "Local pages not read")
                publish(currentGeneration, null, LoadingState.Error(e))
            }
        }
    }

    private fun readLocalPages(currentGeneration: Int) {
        // A LocalResultUnavailable leaves pages and list as they are.
        val initial = loadInitial(0, pageSize) as? InitialLoad.LocalResult ?: return
        val items = synchronized(lock) {
            if (currentGeneration != generation) return
            pages.clear()
            // The local pages replace the whole map, so pages fetched before are overwritten by
            // index, and higher pages are dropped when the store gives fewer.
            initial.pages.forEachIndexed { index, page -> pages[index] = page }
            pages.values.flatten()
        }
        publish(currentGeneration, items, if (initial.totalCount == 0) LoadingState.EMPTY else LoadingState.DONE)
    }

    private fun loadPagesAroundLastSeen(currentGeneration: Int) {
        // The last seen page and its neighbours without negatives; e.g. last seen 0 gives pages 0
        // and 1.
        val around = (lastSeenPage - 1..lastSeenPage + 1).filter { it >= 0 }
        val toLoad = synchronized(lock) {
            // Only pages already held, neither synced nor loading, qualify, and at most the
            // threshold minus the pages in flight start; e.g. a threshold of 3 with 2 in flight
            // starts one.
            around.filter { it in pages && it !in syncedPages && it !in loadingPages }
                .take((concurrentLoadThreshold - loadingPages.size).coerceAtLeast(0))
        }
        toLoad.forEach { loadPage(currentGeneration, it) }
    }

    private fun loadPage(currentGeneration: Int, page: Int, onThisThread: Boolean = false) {
        synchronized(lock) {
            if (currentGeneration != generation || !loadingPages.add(page)) return
        }
        val load = Runnable {
            try {
                // Starts at page times pageSize; e.g. page 2 with pageSize 300 reads from item
                // 600.
                val result = loadRange(page * pageSize, pageSize, ignoreTimelineInconsistency)
                // A successful response ends the detector's run of inconsistencies.
                networkAnomalyDetector.onConsistentResponse()
                onPageLoaded(currentGeneration, page, result)
            } catch (e: TimelineHasChangedException) {
                Timber.i(e, "Timeline changed while paging")
                // With a limit of 2, the second changed timeline without a good response between
                // them turns the ignore flag on.
                if (networkAnomalyDetector.isPersistentInconsistency()) {
                    ignoreTimelineInconsistency = true
                    logInconsistencyWorker(e)
                }
                // Removed before restarting: start does not clear loadingPages, so a stale entry
                // for page 0 would make the new generation's first load return at once.
                synchronized(lock) { loadingPages.remove(page) }
                if (isCurrent(currentGeneration)) {
                    // Restarts from the network only, keeping the held pages, the last seen page
                    // and the ignore flag.
                    invalidate(true, true, false, false, false)
                }
            } catch (e: Exception) {
                Timber.w(e, "Page %d not loaded", page)
                // Other failures mark the page for retryLastFailedPages; only a failed page 0 is
                // published as an error, with the pages held so far.
                val items = synchronized(lock) {
                    failedPages.add(page)
                    pages.values.flatten()
                }
                if (page == 0) {
                    publish(currentGeneration, items, LoadingState.Error(e))
                }
            } finally {
                synchronized(lock) { loadingPages.remove(page) }
            }
        }
        if (onThisThread) load.run() else executor.execute(load)
    }

    /**
     * After the first page, the local pages are read again: the network may have changed how many
     * items there are.
     */
    private fun onPageLoaded(currentGeneration: Int, page: Int, result: PageLoad) {
        // NoDataChange keeps the page's items but still marks it synced; firstPage is true for one
        // call per generation, since start resets the flag.
        val firstPage = synchronized(lock) {
            if (currentGeneration != generation) return
            if (result is PageLoad.Result) {
                @Suppress("UNCHECKED_CAST")
                pages[page] = result.items as List<T>
            }
            syncedPages.add(page)
            failedPages.remove(page)
            (!firstPageSynced).also { firstPageSynced = true }
        }
        if (firstPage) {
            readLocalPages(currentGeneration)
            // A map with no pages also counts as empty, giving EMPTY.
            val empty = synchronized(lock) { pages.values.all { it.isEmpty() } }
            publish(currentGeneration, synchronized(lock) { pages.values.flatten() }, if (empty) LoadingState.EMPTY else LoadingState.DONE)
            loadPagesAroundLastSeen(currentGeneration)
        } else if (result is PageLoad.Result) {
            publish(currentGeneration, synchronized(lock) { pages.values.flatten() }, null)
        }
    }

    private fun isCurrent(currentGeneration: Int) = synchronized(lock) { currentGeneration == generation }

    /**
     * A null items or state leaves that LiveData as it is; the generation is checked again on the
     * main thread, so a result overtaken between post and run is dropped.
     */
    private fun publish(currentGeneration: Int, items: List<T>?, state: LoadingState?) {
        Timber.d("Generation %d: %d items, %s", currentGeneration, items?.size ?: -1, state)
        mainHandler.post {
            if (isCurrent(currentGeneration)) {
                items?.let { list.value = it }
                state?.let { initialPageLoadingState.value = it }
            }
        }
    }
}

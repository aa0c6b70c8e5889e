package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging

import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem

/**
 * What a page read from the network gave: its items, or nothing new for a page already shown.
 */
sealed class PageLoad {

    class Result(val items: List<TimelineItem>) : PageLoad()

    object NoDataChange : PageLoad()
}

/**
 * The pages known without the network, with the number of items they hold.
 */
sealed class InitialLoad<T> {

    class LocalResultUnavailable<T> : InitialLoad<T>()

    class LocalResult<T>(val pages: List<List<T>>, val totalCount: Int) : InitialLoad<T>()
}

package com.meltarix.portal.android.onlinestorage.monitoring.categories.timelineinconsistency

/**
 * The figures of the timeline's last first page: hits of the search, days and items of the day
 * counts. They should agree.
 */
object TimelineInconsistencyValuesHolder {

    @Volatile
    private var searchResultsCount = 0
    @Volatile
    private var facetKeysCount = 0
    @Volatile
    private var facetValuesSum = 0

    @JvmStatic
    fun setSearchResultsCount(count: Int) {
        searchResultsCount = count
    }

    @JvmStatic
    fun setFacetKeysCount(count: Int) {
        facetKeysCount = count
    }

    @JvmStatic
    fun setFacetValuesSum(sum: Int) {
        facetValuesSum = sum
    }

    fun describe() = "search results: $searchResultsCount, days: $facetKeysCount, items of the days: $facetValuesSum"
}

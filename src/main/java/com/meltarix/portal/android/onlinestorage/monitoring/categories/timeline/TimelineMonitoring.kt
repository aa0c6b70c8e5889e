package com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline

import android.content.Context

/**
 * Adds up the timeline screens' figures for the monitoring: how often they were shown, the fast
 * scroller used and pages loaded, and the size of the largest timeline.
 */
class TimelineMonitoring(context: Context) {

    private val preferences = context.getSharedPreferences("OnlineStorage.TimelineMonitoring", Context.MODE_PRIVATE)

    fun trackTimeline(rawData: TimelineMonitoringRawData) {
        preferences.edit()
            .putInt(KEY_SCREENS, preferences.getInt(KEY_SCREENS, 0) + 1)
            .putInt(KEY_FAST_SCROLLS, preferences.getInt(KEY_FAST_SCROLLS, 0) + rawData.numberTimesFastScrollUsed)
            .putInt(KEY_PAGES, preferences.getInt(KEY_PAGES, 0) + rawData.numberOfPagesLoaded)
            .putInt(KEY_MOST_PHOTOS, maxOf(preferences.getInt(KEY_MOST_PHOTOS, 0), rawData.totalNumberOfPhotos))
            .apply()
    }

    companion object {
        const val KEY_SCREENS = "screens"
        const val KEY_FAST_SCROLLS = "fastScrolls"
        const val KEY_PAGES = "pages"
        const val KEY_MOST_PHOTOS = "mostPhotos"
    }
}

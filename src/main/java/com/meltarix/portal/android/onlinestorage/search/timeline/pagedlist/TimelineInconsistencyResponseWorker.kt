package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timelineinconsistency.TimelineInconsistencyValuesHolder

/**
 * Reports a timeline whose search and day counts keep disagreeing, with the figures of the last
 * first page, so that the server side can be looked into.
 */
object TimelineInconsistencyResponseWorker : (TimelineHasChangedException) -> Unit {

    override fun invoke(exception: TimelineHasChangedException) {
        CrashInfo.submitHandledCrash(exception, TimelineInconsistencyValuesHolder.describe())
    }
}

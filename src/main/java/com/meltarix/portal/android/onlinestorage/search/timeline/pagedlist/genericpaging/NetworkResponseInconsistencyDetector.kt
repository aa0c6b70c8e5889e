package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging

/**
 * Tells a passing change on the server (the timeline is read again) from answers that keep
 * disagreeing with each other, which reading again would not cure.
 */
class NetworkResponseInconsistencyDetector {

    private var inconsistenciesInARow = 0

    @Synchronized
    fun isPersistentInconsistency(): Boolean = ++inconsistenciesInARow >= MAX_INCONSISTENCIES_IN_A_ROW

    @Synchronized
    fun onConsistentResponse() {
        inconsistenciesInARow = 0
    }

    companion object {
        const val MAX_INCONSISTENCIES_IN_A_ROW = 2
    }
}

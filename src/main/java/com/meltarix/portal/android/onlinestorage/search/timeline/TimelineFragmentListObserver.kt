/*
 * Pushes each new timeline list into the fragment's adapter, updates the fragment's monitoring
 * counters, and then restores the saved scroll position.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import androidx.lifecycle.Observer

import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem

class TimelineFragmentListObserver<T : List<TimelineItem>?>(
    private val model: TimelineViewModel,
    private val fragment: TimelineFragment
) : Observer<T> {

    override fun onChanged(list: T) {
        // In the DONE_PREVIEW state the list goes through the appended-elements-only submit
        // method. In any other state it replaces the adapter's list outright.
        if (model.loadingState.value is LoadingState.DONE_PREVIEW) {
            fragment.adapterTimeline.submitListWhichHasAppendedElementsOnly(list!!)
        } else {
            fragment.adapterTimeline.submitList(list)
        }
        // Goes up once per list emission, whatever the list holds.
        fragment.timelineMonitoringRawData.numberOfPagesLoaded++
        fragment.timelineMonitoringRawData.totalNumberOfPhotos = list!!.size
        fragment.scrollListToRestoredPosition()
    }
}

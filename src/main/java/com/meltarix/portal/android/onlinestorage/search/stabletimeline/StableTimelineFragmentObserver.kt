package com.meltarix.portal.android.onlinestorage.search.stabletimeline

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

/**
 * Clears the shown timeline and the image memory cache, then reloads the timeline.
 */
class StableTimelineFragmentObserver(
    private val model: TimelineViewModel,
    private val fragment: StableTimelineFragment
) : Observer<Boolean> {

    /**
     * Any emission triggers a reload; the Boolean value is ignored. The list is emptied before the
     * image memory cache is cleared and the reload starts.
     */
    override fun onChanged(b: Boolean?) {
        fragment.adapterTimeline.submitList(null)
        // Needs the fragment to be attached, since a null context throws here.
        Glide.get(fragment.context!!).clearMemory()
        model.reloadPhotoTimeline()
    }
}

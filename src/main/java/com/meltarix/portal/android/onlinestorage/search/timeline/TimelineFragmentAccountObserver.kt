/*
 * On an account change, empties the timeline adapter, drops Glide's in-memory image cache, and
 * then has the view model hard-invalidate its data source.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

class TimelineFragmentAccountObserver<T : Boolean>(
    private val model: TimelineViewModel,
    private val fragment: TimelineFragment
) : Observer<T> {

    override fun onChanged(accountChanged: T) {
        fragment.adapterTimeline.submitList(null)
        Glide.get(fragment.context!!).clearMemory()
        model.onAccountChanged()
    }
}

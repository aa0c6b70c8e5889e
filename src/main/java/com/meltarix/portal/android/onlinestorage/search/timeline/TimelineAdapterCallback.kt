/*
 * Creates the timeline's TimelineViewHolder cells and routes a tap on a photo or video to an open
 * function, by default the fragment's timeline view model. Taps on headers and placeholders do
 * nothing.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineViewHolder
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.ViewHolderDrawableLoader

/**
 * Makes the timeline's photo cells; a tapped photo or video is opened.
 */
class TimelineAdapterCallback(private val open: (Resource) -> Unit) : ViewHolderCreator<TimelineViewHolder> {

    /**
     * Lets a TimelineFragment pass itself; its timelineViewModel is read at each tap, not at
     * construction.
     */
    constructor(fragment: TimelineFragment) : this({ fragment.timelineViewModel.open(it) })

    override fun create(
        parent: ViewGroup,
        glideRequestBuilderProvider: ListGlideRequestBuilderProvider,
        viewHolderDrawableLoader: ViewHolderDrawableLoader
    ): TimelineViewHolder = TimelineViewHolder.create(parent, glideRequestBuilderProvider, viewHolderDrawableLoader,
        object : TimelineViewHolder.OnItemClickListener {
            // Only loaded items open; the safe cast drops Section and Placeholder cells.
            override fun onItemClicked(position: Int, timelineItem: TimelineItem) {
                (timelineItem as? TimelineItem.Resource)?.let { open(it.resource) }
            }
        })
}

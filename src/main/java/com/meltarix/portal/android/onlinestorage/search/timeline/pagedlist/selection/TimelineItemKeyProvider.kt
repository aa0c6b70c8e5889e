/*
 * Maps adapter positions to selection keys and back for the selection library, over all rows.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePagedAdapter

/**
 * The timeline's selection keys: the resource ids of its photos and videos.
 */
class TimelineItemKeyProvider(private val adapter: TimelinePagedAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {

    /**
     * Rows that are not resources give a null key.
     */
    override fun getKey(position: Int): String? = (adapter.getItem(position) as? TimelineItem.Resource)?.resource?.resourceId

    /**
     * A negative adapter position becomes NO_POSITION.
     */
    override fun getPosition(key: String): Int = adapter.getPosition(key).takeIf { it >= 0 } ?: RecyclerView.NO_POSITION
}

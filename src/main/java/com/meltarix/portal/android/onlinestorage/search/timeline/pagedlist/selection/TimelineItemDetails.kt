package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection

import androidx.recyclerview.selection.ItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem

/**
 * Only photos and videos are selectable; their key is the resource id.
 */
class TimelineItemDetails(private val position: Int, private val item: TimelineItem?) : ItemDetailsLookup.ItemDetails<String>() {

    override fun getPosition(): Int = position

    override fun getSelectionKey(): String? = (item as? TimelineItem.Resource)?.resource?.resourceId
}

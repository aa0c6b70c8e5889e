/*
 * Finds the child view under a touch and asks its view holder for position and selection key. A
 * touch on empty space, or on a holder that is not an ItemDetailsExtractor, yields null.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

/**
 * The selectable item under a touch, as its view holder describes it.
 */
class SelectionItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {

    interface ItemDetailsExtractor {
        fun extractItemDetails(): ItemDetails<String>
    }

    override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        return (recyclerView.getChildViewHolder(view) as? ItemDetailsExtractor)?.extractItemDetails()
    }
}

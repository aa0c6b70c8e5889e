/*
 * Maps positions to resource ids and back for the selection library, reading the adapter's current
 * items on each call.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter

/**
 * A folder list's selection keys: the resource ids of the adapter's items.
 */
class ExplorerItemKeyProvider(private val adapter: ResourceAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {

    override fun getKey(position: Int): String? = adapter.getItem(position)?.resourceId

    /**
     * A linear scan on each lookup. An id no longer in the list, for example after a reload, gives
     * NO_POSITION.
     */
    override fun getPosition(key: String): Int =
        adapter.items.indexOfFirst { it.resourceId == key }.takeIf { it >= 0 } ?: RecyclerView.NO_POSITION
}

/*
 * Maps list positions to share hashes and back for the selection library, reading the adapter's
 * current items on every call. SCOPE_MAPPED lets the library ask about any position, not only rows
 * that are bound on screen.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external.selection

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalShareListItem
import com.meltarix.portal.android.onlinestorage.shares.list.external.adapter.ExternalShareListAdapter

/**
 * The shares' hashes are the keys; section rows have none, so they cannot be selected.
 */
class ExternalShareListItemKeyProvider(private val adapter: ExternalShareListAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {

    override fun getKey(position: Int): String? = (adapter.items.getOrNull(position) as? ExternalShareListItem.Resource)?.resource?.shareHash

    /**
     * A linear search over the list; a hash that is no longer present gives NO_POSITION.
     */
    override fun getPosition(key: String): Int =
        adapter.items.indexOfFirst { it is ExternalShareListItem.Resource && it.resource.shareHash == key }
            .takeIf { it >= 0 } ?: RecyclerView.NO_POSITION
}

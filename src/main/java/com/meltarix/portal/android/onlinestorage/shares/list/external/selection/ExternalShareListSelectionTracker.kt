/*
 * Adapts the library's string-keyed SelectionTracker to the module's CloudSelectionTracker for
 * share rows. The library stores only hashes. Members that return rows rebuild them by filtering
 * the adapter's current Resource items against those hashes. A hash whose row has left the list
 * still counts in selectedResourcesCount but appears in no returned set.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalShareListItem
import com.meltarix.portal.android.onlinestorage.shares.list.external.adapter.ExternalShareListAdapter

/**
 * The selection of the shared-with-me list, keyed by share hash.
 */
class ExternalShareListSelectionTracker(
    private val tracker: SelectionTracker<String>,
    private val adapter: ExternalShareListAdapter
) : CloudSelectionTracker<ExternalShareListItem.Resource> {

    /**
     * Recomputed on every read, so each use scans the adapter's whole list.
     */
    private val shares get() = adapter.items.filterIsInstance<ExternalShareListItem.Resource>()

    override val selectedResources: Set<ExternalShareListItem.Resource>
        get() = shares.filter { tracker.isSelected(it.resource.shareHash) }.toSet()

    override val selectedResourcesCount: Int
        get() = tracker.selection.size()

    override val selectedResource: ExternalShareListItem.Resource?
        get() = shares.firstOrNull { tracker.isSelected(it.resource.shareHash) }

    override fun isSelected(resource: ExternalShareListItem.Resource?): Boolean = tracker.isSelected(resource?.resource?.shareHash)

    override fun hasSelection(): Boolean = tracker.hasSelection()

    /**
     * Compares counts only: 3 shares and 3 selected hashes gives true even when one of those
     * hashes is no longer in the list.
     */
    override fun areAllItemsSelected(): Boolean = shares.size == selectedResourcesCount

    override fun select(resource: ExternalShareListItem.Resource): Boolean = tracker.select(resource.resource.shareHash)

    override fun selectAll() {
        shares.forEach { tracker.select(it.resource.shareHash) }
    }

    override fun toggleSelection(resource: ExternalShareListItem.Resource): Boolean =
        if (isSelected(resource)) tracker.deselect(resource.resource.shareHash) else select(resource)

    override fun clearSelection(): Boolean = tracker.clearSelection()

    override fun onSaveInstanceState(state: Bundle) {
        tracker.onSaveInstanceState(state)
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        tracker.onRestoreInstanceState(state)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addObserver(observer: SelectionTracker.SelectionObserver<*>) {
        // The cast is unchecked because generics are erased; this tracker only ever reports share
        // hash strings.
        tracker.addObserver(observer as SelectionTracker.SelectionObserver<String>)
    }
}

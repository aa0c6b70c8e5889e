/*
 * Wraps the library's SelectionTracker, which holds resource ids, and maps those ids back to
 * Resource objects through the adapter's current items. Queries that return resources scan the
 * adapter list. A selected id whose item is no longer listed is therefore counted by
 * selectedResourcesCount but left out of selectedResources and selectedResource. Saving and
 * restoring state, and observers, go straight to the wrapped tracker.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * The selection of a folder list, keyed by resource id; items are the adapter's current ones.
 */
class ExplorerSelectionTracker(
    private val tracker: SelectionTracker<String>,
    private val adapter: ResourceAdapter,
    private val recyclerView: RecyclerView
) : CloudSelectionTracker<Resource> {

    override val selectedResources: Set<Resource>
        get() = adapter.items.filter { tracker.isSelected(it.resourceId) }.toSet()

    override val selectedResourcesCount: Int
        get() = tracker.selection.size()

    override val selectedResource: Resource?
        get() = adapter.items.firstOrNull { tracker.isSelected(it.resourceId) }

    override fun isSelected(resource: Resource?): Boolean = tracker.isSelected(resource?.resourceId)

    override fun hasSelection(): Boolean = tracker.hasSelection()

    override fun areAllItemsSelected(): Boolean = adapter.itemCount == selectedResourcesCount

    override fun select(resource: Resource): Boolean = tracker.select(resource.resourceId)

    override fun selectAll() {
        // Selects only the ids of items in the adapter now; items loaded later start unselected.
        adapter.items.forEach { tracker.select(it.resourceId) }
    }

    override fun toggleSelection(resource: Resource): Boolean =
        if (tracker.isSelected(resource.resourceId)) tracker.deselect(resource.resourceId) else tracker.select(resource.resourceId)

    /**
     * Also drops the list's pending touch handling, so a tap after clearing opens the item.
     */
    override fun clearSelection(): Boolean {
        recyclerView.stopScroll()
        return tracker.clearSelection()
    }

    override fun onSaveInstanceState(state: Bundle) {
        tracker.onSaveInstanceState(state)
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        tracker.onRestoreInstanceState(state)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addObserver(observer: SelectionTracker.SelectionObserver<*>) {
        // The cast is not checked at run time; it relies on the tracker's keys being Strings.
        tracker.addObserver(observer as SelectionTracker.SelectionObserver<String>)
    }
}

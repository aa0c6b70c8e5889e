/*
 * Adapts a RecyclerView SelectionTracker keyed by resourceId strings to
 * CloudSelectionTracker<Resource>. The selection state itself lives in the tracker. Resource
 * objects are recovered by matching selected ids against the adapter's loadedResources, so a
 * selected id without a loaded resource is counted but never returned. Selection changes, state
 * saving and restoring, and observers go straight to the tracker.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection

import android.os.Bundle

import androidx.recyclerview.selection.SelectionTracker

import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePagedAdapter

class TimelineSelectionTracker(
    private val tracker: SelectionTracker<String>,
    private val adapter: TimelinePagedAdapter
) : CloudSelectionTracker<Resource> {

    override val selectedResources: Set<Resource>
        get() {
            // Copying to a Set gives a hash lookup for each loaded resource checked below.
            val selection = tracker.selection.toSet()
            return adapter.loadedResources.filter {
                selection.contains(it.resourceId)
            }.toSet()
        }

    /**
     * Counts every selected id, including ones with no loaded resource, so it can exceed
     * selectedResources.size.
     */
    override val selectedResourcesCount: Int
        get() = tracker.selection.size()

    /**
     * Returns the first match in adapter order, not in selection order.
     */
    override val selectedResource: Resource?
        get() {
            val selection = tracker.selection.toSet()
            return adapter.loadedResources.firstOrNull {
                selection.contains(it.resourceId)
            }
        }

    override fun isSelected(resource: Resource?): Boolean {
        return tracker.isSelected(resource?.resourceId)
    }

    override fun hasSelection(): Boolean {
        return tracker.hasSelection()
    }

    /**
     * Compares counts only: with 50 adapter items and 50 selected ids this is true.
     */
    override fun areAllItemsSelected(): Boolean {
        return adapter.itemCount == selectedResourcesCount
    }

    override fun select(resource: Resource): Boolean {
        return tracker.select(resource.resourceId)
    }

    /**
     * Only currently loaded resources get selected. The !! throws if an entry is null.
     */
    override fun selectAll() {
        adapter.loadedResources.forEach { tracker.select(it!!.resourceId) }
    }

    /**
     * Returns the tracker's result for select or deselect, true when the selection changed.
     */
    override fun toggleSelection(resource: Resource): Boolean {
        return if (tracker.isSelected(resource.resourceId)) {
            tracker.deselect(resource.resourceId)
        } else {
            tracker.select(resource.resourceId)
        }
    }

    override fun clearSelection(): Boolean {
        return tracker.clearSelection()
    }

    override fun onSaveInstanceState(state: Bundle) {
        tracker.onSaveInstanceState(state)
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        tracker.onRestoreInstanceState(state)
    }

    /**
     * The cast cannot be checked at runtime because of generic erasure, so the observer must
     * accept String keys.
     */
    override fun addObserver(observer: SelectionTracker.SelectionObserver<*>) {
        tracker.addObserver(observer as SelectionTracker.SelectionObserver<String>)
    }
}

package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker

/**
 * The selection of a cloud list in terms of its items, over the library tracker's keys.
 */
interface CloudSelectionTracker<T> {

    val selectedResources: Set<T>

    val selectedResourcesCount: Int

    val selectedResource: T?

    fun isSelected(resource: T?): Boolean

    fun hasSelection(): Boolean

    fun areAllItemsSelected(): Boolean

    fun select(resource: T): Boolean

    fun selectAll()

    fun toggleSelection(resource: T): Boolean

    fun clearSelection(): Boolean

    fun onSaveInstanceState(state: Bundle)

    fun onRestoreInstanceState(state: Bundle?)

    fun addObserver(observer: SelectionTracker.SelectionObserver<*>)
}

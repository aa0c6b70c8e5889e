package com.meltarix.portal.android.onlinestorage.adapter.selection

import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Keeps pull-to-refresh off while items are selected, so a drag while selecting does not reload
 * the list under the selection; the screen may also keep it off for reasons of its own.
 */
class SelectionSwipeRefreshCoordinator<T>(
    private val selectionTracker: CloudSelectionTracker<T>,
    private val recyclerView: RecyclerView,
    private val swipeRefreshLayout: SwipeRefreshLayout?
) {

    private var canEnableSwipeToRefresh = true

    fun coordinate() {
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<Any>() {
            override fun onSelectionChanged() {
                update()
            }

            override fun onSelectionRestored() {
                update()
            }
        })
        update()
    }

    fun setCanEnableSwipeToRefresh(canEnable: Boolean) {
        canEnableSwipeToRefresh = canEnable
        update()
    }

    private fun update() {
        val enabled = canEnableSwipeToRefresh && !selectionTracker.hasSelection()
        swipeRefreshLayout?.isEnabled = enabled
        if (!enabled) {
            recyclerView.stopNestedScroll()
        }
    }
}

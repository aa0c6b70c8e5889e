/*
 * Keeps the list's lockable bottom sheet in step with the share-details header and with
 * pull-to-refresh. setHeaderEnabled picks the sheet state and whether refresh may run.
 * initPeekHeight stores the fragment root's height once, after its first layout, and
 * setCorrectPeekHeight uses that height so the sheet peeks just below the details container.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionSwipeRefreshCoordinator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ExternalShareHeaderCoordinator(
    private val swipeRefreshView: SwipeRefreshLayout,
    private val listContainerBehavior: LockableBottomSheetBehavior<View>,
    private val selectionSwipeRefreshCoordinator: SelectionSwipeRefreshCoordinator<Resource>,
    private val containerShareDetails: View
) {

    /**
     * Fragment root height captured by initPeekHeight's listener; stays 0 until that listener
     * fires.
     */
    private var rootHeight = 0

    fun setHeaderEnabled(enabled: Boolean, headerExpanded: Boolean) {
        listContainerBehavior.setSwipeEnabled(enabled)
        // An expanded header leaves the list sheet collapsed, and a collapsed header means the
        // sheet is expanded over it.
        listContainerBehavior.state = if (headerExpanded) {
            BottomSheetBehavior.STATE_COLLAPSED
        } else {
            BottomSheetBehavior.STATE_EXPANDED
        }

        // Refresh follows the header only while swiping is enabled; with swiping off, refresh is
        // always allowed.
        if (enabled) {
            enablePullToRefresh(headerExpanded)
        } else {
            enablePullToRefresh(true)
        }
    }

    fun enablePullToRefresh(canPullToRefresh: Boolean) {
        selectionSwipeRefreshCoordinator.setCanEnableSwipeToRefresh(canPullToRefresh)
        swipeRefreshView.isEnabled = canPullToRefresh
    }

    fun initPeekHeight(fragmentRoot: View) {
        fragmentRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Removed first so the root height is captured only once.
                view.removeOnLayoutChangeListener(this)

                rootHeight = fragmentRoot.height
                setCorrectPeekHeight()
            }
        })
    }

    fun setCorrectPeekHeight() {
        // Example: a 1920 px root and a 600 px details container give a 1320 px peek.
        listContainerBehavior.peekHeight = rootHeight - containerShareDetails.height
    }
}

/*
 * Lets a bottom sheet turn drag handling off and on at run time. While swipeEnabled is false, each
 * touch and nested-scroll hook returns false without calling BottomSheetBehavior, so the sheet
 * stays where it is.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour that can stop following the user's drags, while selecting or before the
 * share's header is known.
 */
class LockableBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    /**
     * Starts true, so the sheet drags normally until setSwipeEnabled(false) is called.
     */
    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /**
     * The && short-circuits, so while locked the parent never sees the event and does not
     * intercept it; touches go on to the sheet's children.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        swipeEnabled && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        swipeEnabled && super.onTouchEvent(parent, child, event)

    /**
     * Returning false here declines nested scrolling, so scrolling a list inside a locked sheet
     * scrolls only the list and does not move the sheet.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
}

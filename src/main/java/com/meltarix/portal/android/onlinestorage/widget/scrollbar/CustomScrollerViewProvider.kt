/*
 * Supplies the fast-scroll library with its handle view, inflated from the layout id given (the
 * timeline bubble unless another is passed). It forwards the library's grab and release callbacks
 * to the listener, and drops them when that listener is null.
 */
package com.meltarix.portal.android.onlinestorage.widget.scrollbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.futuremind.recyclerviewfastscroll.ScrollerViewProvider
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The cloud lists' fast-scroll handle, in the layout given, passing grab and release on.
 */
class CustomScrollerViewProvider @JvmOverloads constructor(
    private val onGrabListener: OnGrabListener?,
    @LayoutRes private val handleLayoutId: Int = R.layout.cloud_timeline_scroll_bubble_view
) : ScrollerViewProvider() {

    /**
     * Inflated with attachToRoot false, so the view comes back unattached for the caller to add,
     * while the container still lets the layout's root parameters resolve.
     */
    override fun provideHandleView(container: ViewGroup): View =
        LayoutInflater.from(container.context).inflate(handleLayoutId, container, false)

    override fun onHandleGrabbed() {
        onGrabListener?.onHandleGrabbed()
    }

    override fun onHandleReleased() {
        onGrabListener?.onHandleReleased()
    }
}

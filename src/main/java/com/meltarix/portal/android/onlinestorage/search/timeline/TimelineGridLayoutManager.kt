package com.meltarix.portal.android.onlinestorage.search.timeline

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The timeline's grid. Pages replace placeholders and add day headers while the list is laid
 * out, so it runs no predictive animations, which would need the rows of the old list.
 */
class TimelineGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun supportsPredictiveItemAnimations() = false
}

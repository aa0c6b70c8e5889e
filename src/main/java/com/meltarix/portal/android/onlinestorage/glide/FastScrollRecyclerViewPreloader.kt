/*
 * Wraps Glide's RecyclerView preloader to preload thumbnails ahead of scrolling. Each scroll event
 * compares the first visible position with the last one seen. A jump larger than the preload
 * window, as from a fast scroller, is not passed on, so rows that were skipped are not fetched.
 * Every preload asks for the original image size instead of a measured view size.
 */
package com.meltarix.portal.android.onlinestorage.glide

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.request.target.Target
import kotlin.math.abs

/**
 * Preloads the thumbnails ahead of the scrolling list, but not those of rows the fast scroller
 * jumps over. The requests fix their own size.
 */
class FastScrollRecyclerViewPreloader<T>(
    requestManager: RequestManager,
    preloadModelProvider: ListPreloader.PreloadModelProvider<T>,
    private val maxPreload: Int
) : RecyclerView.OnScrollListener() {

    /**
     * The size provider returns SIZE_ORIGINAL for both sides of every item.
     */
    private val preloader = RecyclerViewPreloader(
        requestManager, preloadModelProvider,
        ListPreloader.PreloadSizeProvider<T> { _, _, _ -> intArrayOf(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) },
        maxPreload
    )
    /**
     * NO_POSITION until the first scroll, so the first event is never treated as a jump.
     */
    private var lastFirstVisible = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only LinearLayoutManager and its subclasses can report positions; with any other layout
        // manager, nothing is preloaded.
        val layoutManager = recyclerView.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // For example, with maxPreload 10, a first visible position moving from 5 to 40 differs by
        // 35, which is more than 10, so that event is skipped. A move from 5 to 12 is passed on.
        val jumped = lastFirstVisible != RecyclerView.NO_POSITION && abs(firstVisible - lastFirstVisible) > maxPreload
        lastFirstVisible = firstVisible
        if (!jumped) {
            preloader.onScrolled(recyclerView, dx, dy)
        }
    }
}

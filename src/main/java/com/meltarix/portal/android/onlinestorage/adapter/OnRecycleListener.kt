package com.meltarix.portal.android.onlinestorage.adapter

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider

/**
 * A view holder that lets go of its thumbnail request when its view is recycled.
 */
interface OnRecycleListener {
    fun onRecycle(glideRequestBuilderProvider: ListGlideRequestBuilderProvider)
}

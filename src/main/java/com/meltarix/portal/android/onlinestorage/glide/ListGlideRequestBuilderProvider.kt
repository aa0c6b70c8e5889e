package com.meltarix.portal.android.onlinestorage.glide

import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline.TimelineMonitoringRawData
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Thumbnail requests of a list's rows: square at the row's thumbnail size, rounded, with one
 * placeholder for loading and failure; faded in only on devices that afford it.
 */
class ListGlideRequestBuilderProvider(
    private val fragment: Fragment,
    @DrawableRes private val placeholderAndErrorResId: Int,
    @DimenRes private val fromSizeResId: Int,
    @DimenRes private val radiusResId: Int,
    private val animate: Boolean
) {

    /**
     * The timelines' thumbnails: fetched through the module's OkHttp client. The timeline keeps its
     * figures (monitoringRawData) itself; the thumbnails add none.
     */
    constructor(
        fragment: Fragment,
        @DrawableRes placeholderAndErrorResId: Int,
        @DimenRes fromSizeResId: Int,
        @DimenRes radiusResId: Int,
        animate: Boolean,
        @Suppress("UNUSED_PARAMETER") monitoringRawData: TimelineMonitoringRawData
    ) : this(fragment, placeholderAndErrorResId, fromSizeResId, radiusResId, animate) {
        OkHttpGlideModule.register(fragment.requireContext())
    }

    fun getPlaceholderResId(): Int? = placeholderAndErrorResId

    fun getRequestManager(): RequestManager = Glide.with(fragment)

    /**
     * A quarter-size image shows first; a spinner stands in until then where asked for.
     */
    fun provideGlideRequestBuilderWithLowResThumbnail(resource: Resource, showSpinner: Boolean): RequestBuilder<Drawable> {
        val request = getRequestBuilder(resource).thumbnail(LOW_RES_SIZE_MULTIPLIER)
        return if (showSpinner) {
            request.placeholder(CircularProgressDrawable(fragment.requireContext()).apply { start() })
        } else {
            request
        }
    }

    fun getRequestBuilder(resource: Resource): RequestBuilder<Drawable> {
        val resources = fragment.resources
        val size = resources.getDimensionPixelSize(fromSizeResId)
        val request = Glide.with(fragment)
            .load(resource.thumbnailUri)
            .placeholder(placeholderAndErrorResId)
            .error(placeholderAndErrorResId)
            .override(size, size)
            .transform(CenterCrop(), RoundedCorners(resources.getDimensionPixelSize(radiusResId)))
        return if (animate) request else request.dontAnimate()
    }

    companion object {
        private const val LOW_RES_SIZE_MULTIPLIER = 0.25f
    }
}

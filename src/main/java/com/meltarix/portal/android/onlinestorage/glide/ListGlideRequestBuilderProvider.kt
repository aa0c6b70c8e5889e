package com.meltarix.portal.android.onlinestorage.glide

import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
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
}

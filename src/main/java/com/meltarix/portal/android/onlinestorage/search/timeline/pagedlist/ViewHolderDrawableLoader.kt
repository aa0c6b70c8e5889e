/*
 * Renders a drawable resource into an ARGB_8888 bitmap on first request and caches it by resource
 * id, so later calls for the same id return the same bitmap.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Draws the timeline's overlay drawables into bitmaps once and keeps them for every cell.
 */
class ViewHolderDrawableLoader(private val context: Context) {

    private val bitmaps = HashMap<Int, Bitmap>()

    fun getBitmapFromVectorDrawable(@DrawableRes drawableId: Int): Bitmap = bitmaps.getOrPut(drawableId) {
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        val size = context.resources.getDimensionPixelSize(com.meltarix.portal.android.onlinestorage.module.R.dimen.cloud_timeline_overlay_size)
        // On an axis where the drawable reports no positive intrinsic size, the overlay dimension
        // is used instead, so the bitmap never gets a size of zero or -1 there.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else size
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else size
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // Bounds cover the whole bitmap, so the drawable is scaled to fill it.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }
}

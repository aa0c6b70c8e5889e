/*
 * ScaleType, Image and ImageWithZIndex describe the layers that LayeredImageView draws over its
 * own image. Adding a layer at a z already in use replaces that layer, and each change requests a
 * redraw.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

enum class ScaleType {
    CENTER, FILL
}

class Image(val bitmap: Bitmap, val scaleType: ScaleType = ScaleType.CENTER)

class ImageWithZIndex(val zIndex: Int, val image: Image)

/**
 * An image with bitmaps drawn over it, lowest z first; one layer per z.
 */
class LayeredImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * A sorted map, so onDraw goes through the layers by ascending z.
     */
    private val layers = sortedMapOf<Int, Image>()
    /**
     * One Rect reused for every layer in every draw.
     */
    private val bounds = Rect()

    fun addLayers(vararg images: ImageWithZIndex) {
        images.forEach { layers[it.zIndex] = it.image }
        invalidate()
    }

    fun removeLayers(vararg zIndexes: Int) {
        zIndexes.forEach { layers.remove(it) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layers.values.forEach { image ->
            if (image.scaleType == com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.ScaleType.FILL) {
                // FILL stretches the bitmap over the whole view, ignoring its aspect ratio.
                bounds.set(0, 0, width, height)
            } else {
                // CENTER keeps the bitmap's size: a 40 by 20 bitmap in a 100 by 100 view gets
                // bounds from 30,40 to 70,60; a bitmap larger than the view gets negative offsets
                // and is clipped at the edges.
                val left = (width - image.bitmap.width) / 2
                val top = (height - image.bitmap.height) / 2
                bounds.set(left, top, left + image.bitmap.width, top + image.bitmap.height)
            }
            canvas.drawBitmap(image.bitmap, null, bounds, null)
        }
    }
}

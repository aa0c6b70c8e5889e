/*
 * Draws a string resource as a bold sans-serif badge, rotated about a point offset from the canvas
 * centre. The text is resolved once at construction. Each draw starts at a quarter of the canvas
 * width and shrinks in 2-pixel steps until the measured width fits. It then rotates the canvas
 * only between save and restore.
 */
package com.meltarix.android.pcl.textbadgedrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.annotation.StringRes
import kotlin.math.abs
import kotlin.math.max

abstract class TextBadgeCreator(context : Context, @StringRes private val textRes: Int) {

    private val text = context.getString(textRes)

    open fun drawRotatedTextInCanvas(
        canvas: Canvas,
        rotationAngle: Float,
        textColor: Int,
        relativeOffsetFromCenter: Float
    ) {
        val paint =  Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD )
            textSize = canvas.width * 0.25f
            color = textColor
        }

        // Example: width 200 and offset 0.2 give x = 120, and y = 80 for a positive angle, else
        // 120.
        val xCentered: Float = canvas.width * (1 + relativeOffsetFromCenter) / 2
        val yCentered: Float =
            if (rotationAngle > 0)
                canvas.width * (1 - relativeOffsetFromCenter) / 2
            else
                canvas.width * (1 + relativeOffsetFromCenter) / 2

        val bounds = getTextWidthFor(paint, text)

        // Offset 0.2 on width 200 leaves 150 pixels. The 0.1 floor keeps at least 20 pixels when
        // the offset is large.
        val maxWidth = canvas.width * max(0.1, 0.95 - abs(relativeOffsetFromCenter))
        var textWidth = bounds

        // Shrink the text until it fits into the available width
        while (textWidth > maxWidth) {
            paint.textSize -= 2
            textWidth = getTextWidthFor(paint, text)
        }

        canvas.save()
        canvas.rotate(rotationAngle, xCentered, yCentered)
        canvas.drawText(
            text,
            xCentered - (textWidth / 2),
            yCentered,
            paint
        )
        canvas.restore()
    }

    /**
     * Returns the width of the text's bounding box in pixels.
     */
    private fun getTextWidthFor(paint: Paint, text: String): Int {
        val bounds = Rect()

        paint.getTextBounds(text, 0, text.length, bounds)

        val textWidth = bounds.right - bounds.left

        return textWidth
    }

}

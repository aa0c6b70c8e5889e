/*
 * Checks where, at what size and at what angle TextBadgeCreator draws its string. It uses a canvas
 * that records the single drawText call instead of drawing it. The rotation reaches the canvas
 * through rotate with a pivot, so the pivot is read from the translate that comes before the
 * rotate call.
 */
package com.meltarix.android.pcl.textbadgedrawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextBadgeCreatorTest {

    /**
     * Concrete subclass that draws the app_name string, which the first test compares against the
     * recorded text.
     */
    private class Badge(context: Context) : TextBadgeCreator(context, R.string.app_name)

    private class RecordingCanvas(size: Int) : Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
        var text: String? = null
        var textSize = 0f
        var textWidth = 0f
        var degrees = 0f
        var pivot = 0f to 0f
        var x = 0f
        var y = 0f

        // rotate(degrees, px, py) is final: it translates to the pivot, rotates and translates back
        override fun translate(dx: Float, dy: Float) {
            // The translate back after the rotation arrives with degrees already set and is
            // ignored, so the pivot keeps the first translate. With a rotation of exactly 0 it
            // would be overwritten.
            if (degrees == 0f) pivot = dx to dy
            super.translate(dx, dy)
        }

        override fun rotate(degrees: Float) {
            this.degrees = degrees
            super.rotate(degrees)
        }

        /**
         * There is no super call, so nothing is drawn and only the last call's values are kept.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            this.text = text
            textSize = paint.textSize
            // Measured at the paint's final size, after any shrinking, so it can be compared with
            // the 60-pixel allowance.
            textWidth = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.width().toFloat()
            this.x = x
            this.y = y
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun drawsTheStringRotatedAboutTheDiagonalPoint() {
        val canvas = RecordingCanvas(400)

        Badge(context).drawRotatedTextInCanvas(canvas, 45f, 0xFFFF0000.toInt(), 0.2f)

        assertEquals(context.getString(R.string.app_name), canvas.text)
        assertEquals(45f, canvas.degrees)
        assertEquals(240f, canvas.pivot.first, 0.01f)
        assertEquals(160f, canvas.pivot.second, 0.01f)
        assertEquals(160f, canvas.y)
        assertEquals(100f, canvas.textSize)
    }

    @Test
    fun shrinksTheTextUntilItFitsTheWidthLeftByTheOffset() {
        val canvas = RecordingCanvas(400)

        Badge(context).drawRotatedTextInCanvas(canvas, -45f, 0xFFFF0000.toInt(), 0.8f)

        // the allowance is max(0.1, 0.95 - 0.8) of the width: 60 of 400
        assertTrue(canvas.textSize < 100f)
        assertTrue(canvas.textWidth <= 60f)
        // The text is centred on x 360, the pivot's x, so its start lies half its measured width
        // to the left.
        assertEquals(360f - canvas.textWidth / 2, canvas.x, 0.01f)
        assertEquals(360f, canvas.pivot.first, 0.01f)
        assertEquals(360f, canvas.pivot.second, 0.01f)
    }
}

/*
 * Draws the submitted labels right-aligned against the right padding, each at its share of the
 * view's height; submitState swaps the labels and asks for a redraw.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Shows the years of the timeline along the fast-scroll track while the handle is held.
 */
class LegendOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.cloud_timeline_legend_text)
        textSize = resources.getDimension(R.dimen.cloud_timeline_legend_text_size)
        textAlign = Paint.Align.RIGHT
    }
    private var state = LegendState(emptyList())

    fun submitState(legendState: LegendState) {
        state = legendState
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Baselines run from one text size down to the full height; e.g. height 1000 and text size
        // 40 put position 0.5 at 40 + 0.5 × 960 = 520.
        val track = height - paint.textSize
        state.labels.forEach {
            canvas.drawText(it.text, width - paddingRight.toFloat(), paint.textSize + it.position * track, paint)
        }
    }
}

package com.meltarix.android.pcl.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The band in which a screen shows a campaign message; gone while there is none.
 */
class PCLItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun show(text: CharSequence, onClick: OnClickListener) {
        this.text = text
        setOnClickListener(onClick)
        visibility = View.VISIBLE
    }

    fun hide() {
        setOnClickListener(null)
        visibility = View.GONE
    }
}

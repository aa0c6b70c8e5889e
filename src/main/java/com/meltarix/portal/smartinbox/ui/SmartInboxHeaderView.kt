/*
 * A ConstraintLayout header that inflates a layout holding a label, a right-hand text and a
 * circular progress bar, then switches the right side among four HeaderState cases. At
 * construction the label text and background color can come from XML styled attributes.
 * setLabelBackground gives the label a rounded ripple whose pressed color is the label color
 * darkened to 80%. setState records the state, which isDisplayingLink reads, and then reconfigures
 * rightTextView and the progress bar. Every state branch sets visibility, clickability, text,
 * color and listener, so nothing from an earlier state carries over.
 */
package com.meltarix.portal.smartinbox.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.meltarix.portal.android.mail.compose.lazyBindView
import com.meltarix.portal.android.mail.compose.lazyUnsync

import de.web.mobile.android.mail.R

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

class SmartInboxHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val labelTextView by lazyBindView<TextView>(R.id.labelTextView)
    private val rightTextView by lazyBindView<TextView>(R.id.rightTextView)
    private val circularProgressBar by lazyBindView<ProgressBar>(R.id.circularProgressBar)

    private val activeColor by lazyUnsync { ContextCompat.getColor(context, R.color.header_link_active) }
    private val inactiveColor by lazyUnsync { ContextCompat.getColor(context, R.color.header_link_inactive) }

    /**
     * Null until the first setState call, so isDisplayingLink is false before any state is
     * applied.
     */
    private var headerState: HeaderState? = null

    val isDisplayingLink: Boolean
        get() = headerState is HeaderState.Link

    init {
        // Passing this as the parent with attachToRoot true makes the layout's children children
        // of this view, so the bound views are found inside it.
        LayoutInflater.from(context).inflate(R.layout.view_smart_inbox_header, this, true)

        setBackgroundColor(ContextCompat.getColor(context, R.color.general_grey_C_L94))

        // When the view is built in code without attributes, the label keeps whatever the inflated
        // layout defines.
        attrs?.let {
            val array = context.obtainStyledAttributes(
                it,
                com.meltarix.portal.mail.R.styleable.SmartInboxHeaderView,
                defStyleAttr,
                -1
            )
            // Index 1 is read as the label text resource and index 0 as its color resource; -1
            // marks an attribute that was not set.
            val labelTextRes = array.getResourceId(1, -1)
            val labelColorRes = array.getResourceId(0, -1)
            // Both values are read before recycling because the TypedArray must not be used after
            // recycle.
            array.recycle()

            // The attribute values are applied only after recycling, because only the extracted
            // resource ids are still needed.
            if (labelTextRes != -1) {
                labelTextView.setText(labelTextRes)
            }
            if (labelColorRes != -1) {
                setLabelBackground(labelColorRes)
            }
        }
    }

    /**
     * Turns a color resource into a rounded ripple background for the label, with a darker shade
     * for the ripple itself.
     */
    fun setLabelBackground(@ColorRes normalColorRes: Int) {
        val normalColor = ContextCompat.getColor(context, normalColorRes)
        val pressedColor = normalColor.createPressedColor()

        val rippleBackground = GradientDrawable().apply {
            // Every corner gets a 24-pixel radius on both axes.
            cornerRadii = FloatArray(10) { 24f }
            setColor(normalColor)
        }.let { drawable ->
            RippleDrawable(ColorStateList.valueOf(pressedColor), drawable, drawable)
        }
        labelTextView.background = rippleBackground
    }

    /**
     * Keeps alpha and scales each RGB channel by 0.8, rounding to the nearest integer. For
     * example, 0xFF3366CC has channels 51, 102 and 204, which become 41, 82 and 163.
     */
    private fun Int.createPressedColor(): Int {
        val a = Color.alpha(this)
        val r = Color.red(this)
        val g = Color.green(this)
        val b = Color.blue(this)

        val pressedColorModification = 0.8f

        val pressedR = (r * pressedColorModification).roundToInt().coerceAtMost(255)
        val pressedG = (g * pressedColorModification).roundToInt().coerceAtMost(255)
        val pressedB = (b * pressedColorModification).roundToInt().coerceAtMost(255)

        return Color.argb(a, pressedR, pressedG, pressedB)
    }

    /**
     * The label becomes clickable and focusable, and the given listener then receives its taps.
     */
    fun setOnLabelClickListener(onViewClickListener: View.OnClickListener) {
        labelTextView.apply {
            isClickable = true
            isFocusable = true
            setOnClickListener(onViewClickListener)
        }
    }

    /**
     * The state is stored before it is applied, so isDisplayingLink already reflects it while the
     * branch runs.
     */
    fun setState(state: HeaderState) {
        this.headerState = state
        when (state) {
            is HeaderState.Link -> setLinkState(state)
            HeaderState.Loading -> setLoadingState()
            is HeaderState.MultiShipment -> setMultiShipmentState(state)
            HeaderState.Empty -> setHeaderEmptyState()
        }
    }

    /**
     * Empty hides both the right text and the spinner, clears the text and drops any click
     * listener left from a Link state.
     */
    private fun setHeaderEmptyState() {
        rightTextView.apply {
            visibility = View.GONE
            isClickable = false
            isFocusable = false
            text = ""
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }

        circularProgressBar.visibility = View.GONE
    }

    /**
     * Loading shows only the spinner, and the right text is hidden and non-interactive.
     */
    private fun setLoadingState() {
        rightTextView.apply {
            visibility = View.GONE
            isClickable = false
            isFocusable = false
            text = ""
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }

        circularProgressBar.visibility = View.VISIBLE
    }

    /**
     * Link shows the state's text resource in the active color and forwards taps to the listener
     * carried by the state.
     */
    private fun setLinkState(headerState: HeaderState.Link) {
        rightTextView.apply {
            visibility = View.VISIBLE
            isClickable = true
            isFocusable = true
            setText(headerState.linkTextRes)
            setTextColor(activeColor)
            setOnClickListener(headerState.onViewClickListener)
        }

        circularProgressBar.visibility = View.GONE
    }

    /**
     * MultiShipment passes numberOfShipments as the format argument of linkTextRes and shows the
     * result in the inactive color without click handling.
     */
    private fun setMultiShipmentState(headerState: HeaderState.MultiShipment) {
        rightTextView.apply {
            visibility = View.VISIBLE
            isClickable = false
            isFocusable = false
            text = context.getString(headerState.linkTextRes, headerState.numberOfShipments)
            setTextColor(inactiveColor)
            setOnClickListener(null)
        }

        circularProgressBar.visibility = View.GONE
    }
}

package com.meltarix.portal.smartinbox.ui

import android.view.View

import androidx.annotation.StringRes

/**
 * What the right side of a SmartInboxHeaderView shows.
 */
sealed class HeaderState {
    /**
     * A tappable link with the given text.
     */
    class Link(val onViewClickListener: View.OnClickListener, @StringRes val linkTextRes: Int) : HeaderState()

    /**
     * A spinner while the content is loaded.
     */
    object Loading : HeaderState()

    /**
     * A plain count: linkTextRes is a format string taking the number of shipments.
     */
    class MultiShipment(@StringRes val linkTextRes: Int, val numberOfShipments: Int) : HeaderState()

    object Empty : HeaderState()
}

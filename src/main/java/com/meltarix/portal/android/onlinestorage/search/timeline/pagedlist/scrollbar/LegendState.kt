package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar

/**
 * The labels beside the fast-scroll track; position is the share of the list above the label's
 * first item, 0 at the top.
 */
data class LegendState(val labels: List<Label>) {

    data class Label(val text: String, val position: Float)
}

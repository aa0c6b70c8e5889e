/*
 * Immutable holder for an empty state's image, title, content and content flag.
 */
package com.meltarix.portal.ui.maillist.data

/**
 * As a data class, equality and copy cover all four properties.
 */
data class EmptyViewData(
    val emptyStateImageResId: Int,
    val emptyStateTitleTextId: Int,
    val emptyStateContentTextId: Int,
    val isContentTextAvailable: Boolean
)

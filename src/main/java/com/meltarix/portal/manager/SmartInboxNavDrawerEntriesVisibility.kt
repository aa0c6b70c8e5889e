package com.meltarix.portal.manager

/**
 * The states of the Smart Inbox entries of the navigation drawer, and whether the wizard teaser
 * shows.
 */
data class SmartInboxNavDrawerEntriesVisibility(
    val isTeaserVisible: Boolean,
    val ordersCategoryState: SmartInboxNavDrawerEntryState,
    val newsletterCategoryState: SmartInboxNavDrawerEntryState,
    val generalCategoryState: SmartInboxNavDrawerEntryState,
    val conversationsCategoryState: SmartInboxNavDrawerEntryState,
    val socialMediaCategoryState: SmartInboxNavDrawerEntryState
) {

    /**
     * The section (its label and separator) shows when the teaser or any entry does.
     */
    fun isSmartInboxSectionVisible(): Boolean = isTeaserVisible || listOf(
        ordersCategoryState, newsletterCategoryState, generalCategoryState,
        conversationsCategoryState, socialMediaCategoryState
    ).any { it != SmartInboxNavDrawerEntryState.GONE }
}

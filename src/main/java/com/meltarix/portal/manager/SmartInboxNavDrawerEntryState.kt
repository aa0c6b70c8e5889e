package com.meltarix.portal.manager

/**
 * How a Smart Inbox entry of the navigation drawer shows: as the category, as a teaser that opens
 * the Smart Inbox wizard, or not at all.
 */
enum class SmartInboxNavDrawerEntryState {
    VISIBLE,
    TEASER,
    GONE
}

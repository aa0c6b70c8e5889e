package com.meltarix.portal.ui.maildetails.viewitem

/**
 * The smart-inbox category of a mail, which picks its smart view.
 */
enum class SmartInboxMailType {
    NONE,
    NEWSLETTER,
    ENERGY,
    TNT
}

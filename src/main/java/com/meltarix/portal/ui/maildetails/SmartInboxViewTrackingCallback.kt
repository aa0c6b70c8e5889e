package com.meltarix.portal.ui.maildetails

/**
 * Told by the mail view pager when the page of a smart view comes into view and leaves it.
 */
interface SmartInboxViewTrackingCallback {
    fun pageSelected()

    fun pageNotVisible()
}

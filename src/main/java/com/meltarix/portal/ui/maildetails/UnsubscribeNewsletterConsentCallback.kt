package com.meltarix.portal.ui.maildetails

/**
 * The mail view's answers to the unsubscribe consent dialog.
 */
interface UnsubscribeNewsletterConsentCallback {
    fun unsubscribeFromNewsletter()

    /**
     * The spam variant's second choice: mark the mail as spam without unsubscribing.
     */
    fun markAsSpamAnyway()
}

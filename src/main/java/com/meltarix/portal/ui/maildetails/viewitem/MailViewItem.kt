package com.meltarix.portal.ui.maildetails.viewitem

/**
 * A mail as the mail view shows it, with what its smart view needs.
 */
data class MailViewItem(
    val accountId: Long,
    val mailUid: String,
    val smartInboxMailType: SmartInboxMailType,
    val newsletterUnsubscribeUri: String? = null,
    /**
     * The energy provider's category, for an energy mail.
     */
    val energyProviderClass: String? = null
)

package com.meltarix.portal.helper.contacts

/**
 * The contact badge of a sender: its initial.
 */
class ContactBadgeHelper {

    fun getInitial(sender: String?): String =
            sender?.trim()?.trimStart('"')?.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
}

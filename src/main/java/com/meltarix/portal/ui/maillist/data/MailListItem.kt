/*
 * Mail list rows: each row has an id, and a mail row adds its display fields and a selection flag.
 */
package com.meltarix.portal.ui.maillist.data

/**
 * A row of a mail list.
 */
sealed class MailListItem {
    abstract val id: Long
}

data class MailListMailItem(
        override val id: Long,
        val sender: String?,
        val subject: String?,
        val date: Long,
        val isSeen: Boolean,
        val mailFolderName: String?
) : MailListItem() {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected: Boolean = false
}

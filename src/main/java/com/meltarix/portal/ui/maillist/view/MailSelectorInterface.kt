/*
 * Answers whether the mail with the given id is selected.
 */
package com.meltarix.portal.ui.maillist.view

interface MailSelectorInterface {
    fun isSelected(mailId: Long): Boolean
}

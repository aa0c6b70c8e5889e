package com.meltarix.portal.ui.maillist

import com.meltarix.portal.ui.maillist.data.MailListMailItem

/**
 * The actions a mail row offers for its state.
 */
class MailListActionProvider {

    fun isMarkAsReadAvailable(item: MailListMailItem) = !item.isSeen
}

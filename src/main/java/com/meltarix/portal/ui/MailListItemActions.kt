package com.meltarix.portal.ui

import com.meltarix.portal.ui.maillist.data.MailListMailItem

/**
 * What a tap and a long press on a mail row do.
 */
interface MailListItemActions {
    fun onMailClicked(item: MailListMailItem)

    fun onMailLongClicked(item: MailListMailItem)
}

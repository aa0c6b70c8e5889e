/*
 * Item callback for the search list. Rows match by id, and a mail row counts as unchanged only
 * when it is equal and its selection flag is the same.
 */
package com.meltarix.portal.ui.search

import androidx.recyclerview.widget.DiffUtil
import com.meltarix.portal.ui.maillist.data.MailListItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem

val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MailListItem>() {
    override fun areItemsTheSame(oldItem: MailListItem, newItem: MailListItem) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MailListItem, newItem: MailListItem) =
            oldItem == newItem && (oldItem as? MailListMailItem)?.isSelected == (newItem as? MailListMailItem)?.isSelected
}

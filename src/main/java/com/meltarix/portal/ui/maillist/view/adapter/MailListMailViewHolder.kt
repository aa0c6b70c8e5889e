/*
 * Binds a mail row: its texts, the typeface chosen by read state, a folder label in lists across
 * folders, and a badge that turns over when the selection changes. Clicks and long clicks go to
 * MailListItemActions. disposeResources undoes what bind set up before the holder is reused.
 * Instances come only from the Builder.
 */
package com.meltarix.portal.ui.maillist.view.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.ui.MailListItemActions
import com.meltarix.portal.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.MailListActionProvider
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.utils.MailTimeFormatter
import com.squareup.picasso.Picasso
import de.web.mobile.android.mail.R

/**
 * A mail row: contact badge (the sender's initial, a check mark while selected), sender, subject,
 * date and, in lists across folders, the mail's folder. Unread mails show in the regular face.
 */
class MailListMailViewHolder private constructor(
        itemView: View,
        private val mailTimeFormatter: MailTimeFormatter,
        private val regularTypeface: Typeface,
        private val lightTypeface: Typeface,
        private val mailListActionProvider: MailListActionProvider,
        private val picasso: Picasso,
        private val mailListItemActions: MailListItemActions,
        private val contactBadgeHelper: ContactBadgeHelper
) : RecyclerView.ViewHolder(itemView) {

    private val badge: TextView = itemView.findViewById(R.id.mail_list_item_badge)
    private val sender: TextView = itemView.findViewById(R.id.mail_list_item_sender)
    private val subject: TextView = itemView.findViewById(R.id.mail_list_item_subject)
    private val date: TextView = itemView.findViewById(R.id.mail_list_item_date)
    private val folder: TextView = itemView.findViewById(R.id.mail_list_item_folder)

    fun bind(item: MailListMailItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails) {
        sender.text = item.sender
        subject.text = item.subject
        date.text = mailTimeFormatter.format(itemView.context, item.date)
        // A mail offers mark-as-read exactly when it is unseen, so that answer doubles as the
        // unread test.
        val unread = mailListActionProvider.isMarkAsReadAvailable(item)
        sender.typeface = if (unread) regularTypeface else lightTypeface
        subject.typeface = if (unread) regularTypeface else lightTypeface
        // The label shows only when the list spans folders (folderId null) and the mail has a
        // folder name.
        folder.visibility = if (folderUpdate.folderId == null && item.mailFolderName != null) View.VISIBLE else View.GONE
        // Set even while hidden, so a null name clears text left over from the row's previous
        // mail.
        folder.text = item.mailFolderName
        // an animated badge shows the side it turns from first
        val selected = if (animationDetails.animate) animationDetails.selected else item.isSelected
        badge.text = if (selected) "\u2713" else contactBadgeHelper.getInitial(item.sender)
        // The activated state follows the current selection at once, even while the badge is still
        // turning from the old one.
        itemView.isActivated = item.isSelected
        if (animationDetails.animate) {
            // Example: deselecting a selected mail gives animationDetails.selected true and
            // isSelected false, so the check mark turns 180 degrees and the end action puts up the
            // initial.
            badge.animate().rotationYBy(180f).withEndAction {
                // Resetting the rotation to 0 keeps the new text unmirrored and lets the next turn
                // start from 0.
                badge.rotationY = 0f
                badge.text = if (item.isSelected) "\u2713" else contactBadgeHelper.getInitial(item.sender)
            }
        }
        // The listeners capture this item, so each bind sets them again and disposeResources
        // clears them.
        itemView.setOnClickListener { mailListItemActions.onMailClicked(item) }
        itemView.setOnLongClickListener {
            mailListItemActions.onMailLongClicked(item)
            true
        }
    }

    /**
     * Stops the badge's animation and the image requests for the row before it shows another mail.
     */
    fun disposeResources() {
        // Cancelling skips the pending end action, so a recycled row does not receive the old
        // mail's badge text.
        badge.animate().cancel()
        // Cancels the Picasso requests that were tagged with this row's view.
        picasso.cancelTag(itemView)
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
    }

    /**
     * Gathers the holder's dependencies one at a time; build throws a NullPointerException if any
     * of them was not set.
     */
    class Builder {
        private var itemView: View? = null
        private var mailTimeFormatter: MailTimeFormatter? = null
        private var regularTypeface: Typeface? = null
        private var lightTypeface: Typeface? = null
        private var mailListActionProvider: MailListActionProvider? = null
        private var picasso: Picasso? = null
        private var mailListItemActions: MailListItemActions? = null
        private var contactBadgeHelper: ContactBadgeHelper? = null

        fun itemView(itemView: View) = apply { this.itemView = itemView }
        fun mailTimeFormatter(mailTimeFormatter: MailTimeFormatter) = apply { this.mailTimeFormatter = mailTimeFormatter }
        fun regularTypeface(typeface: Typeface) = apply { regularTypeface = typeface }
        fun lightTypeface(typeface: Typeface) = apply { lightTypeface = typeface }
        fun mailListActionProvider(provider: MailListActionProvider) = apply { mailListActionProvider = provider }
        fun picasso(picasso: Picasso) = apply { this.picasso = picasso }
        fun mailListItemActions(actions: MailListItemActions) = apply { mailListItemActions = actions }
        fun contactBadgeHelper(helper: ContactBadgeHelper) = apply { contactBadgeHelper = helper }

        fun build() = MailListMailViewHolder(itemView!!, mailTimeFormatter!!, regularTypeface!!, lightTypeface!!,
                mailListActionProvider!!, picasso!!, mailListItemActions!!, contactBadgeHelper!!)
    }
}

/*
 * Shows mail search results in a RecyclerView, diffing each submitted list through ListAdapter and
 * binding each mail item into a MailListMailViewHolder. Contact badge animations are queued by
 * adapter position through animateContactBadge and used up on the next bind of that position.
 * Every submitted list clears the queue, because positions no longer line up after the list
 * changes.
 */
package com.meltarix.portal.ui.search

import android.content.Context
import android.graphics.Typeface
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.squareup.picasso.Picasso
import com.meltarix.portal.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.ui.MailListItemActions
import com.meltarix.portal.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.MailListActionProvider
import com.meltarix.portal.ui.maillist.data.MailListItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.maillist.view.adapter.MailListMailViewHolder
import com.meltarix.portal.ui.utils.MailTimeFormatter

import de.web.mobile.android.mail.R

import timber.log.Timber

class SearchMailRecyclerViewAdapter(
    context: Context,
    val mailListItemActions: MailListItemActions,
    private val mailSelectorInterface: MailSelectorInterface,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListActionProvider: MailListActionProvider
) : ListAdapter<MailListItem, MailListMailViewHolder>(DIFF_CALLBACK) {

    private val mailTimeFormatter = MailTimeFormatter()
    /**
     * The typefaces are read from assets once per adapter and shared by every holder that
     * onCreateViewHolder builds.
     */
    private val regularTypeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
    private val lightTypeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Light.ttf")
    private val currentFolderMetaInfo = MailListAdapterFolderUpdate()
    /**
     * Maps an adapter position to the inverted selection state. An entry is written by
     * animateContactBadge and removed after one bind.
     */
    private val pendingContactBadgeAnimations = SparseBooleanArray()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MailListMailViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.mail_list_item, viewGroup, false)
        return MailListMailViewHolder.Builder()
            .itemView(itemView)
            .mailTimeFormatter(mailTimeFormatter)
            .regularTypeface(regularTypeface)
            .lightTypeface(lightTypeface)
            .mailListActionProvider(mailListActionProvider)
            .picasso(Picasso.get())
            .mailListItemActions(mailListItemActions)
            .contactBadgeHelper(contactBadgeHelper)
            .build()
    }

    /**
     * Only MailListMailItem entries are bound; any other item type leaves the holder untouched.
     */
    override fun onBindViewHolder(mailListRecyclerViewHolder: MailListMailViewHolder, position: Int) {
        (getItem(position) as? MailListMailItem)?.run {
            // Selection is copied onto the item before bind, so the holder shows the selector's
            // current state.
            isSelected = mailSelectorInterface.isSelected(id)
            mailListRecyclerViewHolder.bind(this, currentFolderMetaInfo, createAnimationDetailsForPosition(position))
            Timber.d("Folder for mail %d: %s", id, mailFolderName)
        }
    }

    fun isEmpty() = itemCount == 0

    /**
     * Lets the holder release what it holds before the view is reused for another item.
     */
    override fun onViewRecycled(holder: MailListMailViewHolder) {
        holder.disposeResources()
    }

    fun getItemAt(itemPosition: Int): MailListItem = getItem(itemPosition)

    /**
     * Copies the current items into a new list, so later submits do not change the returned list.
     */
    fun extractList(): List<MailListItem> {
        val listToSave = mutableListOf<MailListItem>()
        repeat(itemCount) { listToSave.add(getItem(it)) }
        return listToSave
    }

    fun clearList() = submitList(null)

    /**
     * Clearing first matters: animateContactBadge(3, true) stores 3 to false, and after a new
     * list, position 3 may hold a different mail.
     */
    override fun submitList(list: List<MailListItem>?) {
        pendingContactBadgeAnimations.clear()
        super.submitList(list)
    }

    /**
     * A later bind of this position gets ContactBadgeAnimationDetails(true, !selected), and every
     * bind after that gets (false, false).
     */
    fun animateContactBadge(adapterPosition: Int, selected: Boolean) =
        pendingContactBadgeAnimations.put(adapterPosition, !selected)

    // Consumes the pending badge animation for this position, if one was queued.
    private fun createAnimationDetailsForPosition(position: Int) = pendingContactBadgeAnimations.indexOfKey(position)
        .takeIf { it >= 0 }
        ?.let { ContactBadgeAnimationDetails(true, pendingContactBadgeAnimations[position]).also { _ -> pendingContactBadgeAnimations.delete(position) } }
        ?: run { ContactBadgeAnimationDetails(false, false) }
}

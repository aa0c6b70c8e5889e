/*
 * Shows accounts in a RecyclerView, one TextView row each, inflated from the settings entry
 * layout. A tap hands the row's uid to the callback the creator passes in. The ListAdapter diffs
 * each new list by id and rebinds a row only when its uid or name changed.
 */
package com.meltarix.portal.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.web.mobile.android.mail.R

/**
 * The accounts of the settings screen; a tap opens the account's settings by its uid.
 */
class SettingsAccountAdapter(private val onAccountClicked: (String) -> Unit) :
        ListAdapter<SettingsAccountAdapter.Item, SettingsAccountAdapter.ViewHolder>(DIFF) {

    data class Item(val id: Long, val uid: String, val name: String)

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.settings_entry, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.name
        /**
         * The listener is set again on each bind, so a recycled row reports the uid of the item it
         * now shows.
         */
        holder.text.setOnClickListener { onAccountClicked(item.uid) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Item>() {
            override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
        }
    }
}

/*
 * Lists the picker's accounts, binding each model's full name and login into the file-row layout,
 * and reports the tapped row's account id to the listener. setItemList replaces the list and
 * redraws every row without diffing.
 */
package com.meltarix.portal.android.onlinestorage.shares.account

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

/**
 * The accounts of the picker, name over login; a tap picks one.
 */
class AccountsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onAccountSelected(accountId: AccountId)
    }

    private var items: List<AccountPickerFragment.AccountItemModel> = emptyList()

    fun setItemList(items: List<AccountPickerFragment.AccountItemModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The holder is anonymous and keeps no views, so each bind looks the text views up again by
     * id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cloud_row_base_file_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.resource_name).text = item.fullName
        holder.itemView.findViewById<TextView>(R.id.resource_details).text = item.loginName
        // The listener is set anew on every bind and captures that bind's item, so a recycled row
        // reports the account it shows now.
        holder.itemView.setOnClickListener { listener.onAccountSelected(item.accountId) }
    }

    override fun getItemCount() = items.size
}

/*
 * Shows one row of the shared-with-me list in the common file-row layout and describes it to the
 * selection library. create inflates the row, and bind stores the item and fills the views. The
 * click listener and extractItemDetails both read that stored item, so they act on whatever was
 * bound last.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType
import com.meltarix.portal.android.onlinestorage.shares.list.SharesType
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalShareListItem
import com.meltarix.portal.android.onlinestorage.shares.list.external.OnItemClickListener

/**
 * A row of the shared-with-me list: a section title, or a share's name and owner; a tap on a share
 * opens it.
 */
class ExternalShareListViewHolder private constructor(itemView: View, private val listener: OnItemClickListener) :
    RecyclerView.ViewHolder(itemView), SelectionItemDetailsLookup.ItemDetailsExtractor {

    private val name: TextView = itemView.findViewById(R.id.resource_name)
    private val details: TextView = itemView.findViewById(R.id.resource_details)
    private val thumbnail: ImageView = itemView.findViewById(R.id.resource_thumbnail)
    /**
     * Null until bind first runs; until then a click does nothing and the selection key is null.
     */
    private var item: ExternalShareListItem? = null

    init {
        // Set once per holder but reads the item at click time, so a recycled holder reports the
        // share it shows now; section rows ignore taps.
        itemView.setOnClickListener { (item as? ExternalShareListItem.Resource)?.let { listener.onItemClicked(it) } }
    }

    fun bind(item: ExternalShareListItem, selected: Boolean) {
        this.item = item
        itemView.isActivated = selected
        when (item) {
            is ExternalShareListItem.Section -> {
                name.setText(if (item.type == SharesType.ACTIVE) R.string.cloud_sharing_label_is_active else R.string.cloud_sharing_label_is_expired)
                // Clears the owner text that a recycled holder may still show from a share.
                details.text = ""
                thumbnail.visibility = View.GONE
            }
            is ExternalShareListItem.Resource -> {
                name.text = item.resource.name
                details.text = item.resource.ownerName
                thumbnail.visibility = View.VISIBLE
                // Only the container type value gets the folder icon; every other value gets the
                // file icon.
                thumbnail.setImageResource(if (item.resource.resourceType == ResourceType.CONTAINER.value) R.drawable.cloud_ic_folder else R.drawable.cloud_ic_file)
            }
        }
    }

    override fun extractItemDetails(): ItemDetailsLookup.ItemDetails<String> {
        // Position and key are copied now, so the returned details keep them even if the holder is
        // rebound later.
        val position = adapterPosition
        // Section rows give a null key, so hasSelectionKey is false for them.
        val key = (item as? ExternalShareListItem.Resource)?.resource?.shareHash
        return object : ItemDetailsLookup.ItemDetails<String>() {
            override fun getPosition(): Int = position
            override fun getSelectionKey(): String? = key
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, listener: OnItemClickListener) = ExternalShareListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cloud_row_base_file_list, parent, false), listener
        )
    }
}

/*
 * Shows shared-with-me rows in a RecyclerView, passing each holder whether its row is selected.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalShareListItem

class ExternalShareListAdapter(
    private val viewHolderCreator: ViewHolderCreator<ExternalShareListViewHolder>,
    private val selectionChecker: SelectionChecker<ExternalShareListItem>
) : RecyclerView.Adapter<ExternalShareListViewHolder>() {

    /**
     * Only setList replaces the rows.
     */
    var items: List<ExternalShareListItem> = emptyList()
        private set

    fun setList(list: List<ExternalShareListItem>) {
        items = list
        // Rebinds every row without diffing, which also refreshes each row's selection state.
        notifyDataSetChanged()
    }

    fun isEmpty() = items.isEmpty()

    /**
     * Ignores viewType; sections and shares share one holder type, and bind handles both.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolderCreator.create(parent)

    override fun onBindViewHolder(holder: ExternalShareListViewHolder, position: Int) {
        // Reads the selection at bind time, so a selection change shows only once the row is bound
        // again.
        holder.bind(items[position], selectionChecker.isSelected(items[position]))
    }

    override fun getItemCount() = items.size
}

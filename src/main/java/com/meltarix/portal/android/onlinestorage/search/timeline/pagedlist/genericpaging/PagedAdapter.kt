/*
 * A RecyclerView adapter that keeps its items in a TimelineAsyncListDiffer. Full replacements go
 * through the differ's submitList. Append-only updates notify the inserted range directly.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.Adapter] whose items are held by a [TimelineAsyncListDiffer].
 */
abstract class PagedAdapter<T>(diffUtilCallback: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listDiffer: TimelineAsyncListDiffer<T> by lazy {
        TimelineAsyncListDiffer(this, diffUtilCallback)
    }

    /**
     * Precondition: the new list starts with the current items unchanged. For example, with 20
     * items shown and a 30-item list submitted, this calls notifyItemRangeInserted(20, 10). A null
     * list counts as empty.
     */
    fun submitListWhichHasAppendedElementsOnly(pagedList: List<T>?) {
        val currentPosition = itemCount
        listDiffer.submitListWithAppendedElementsOnly(pagedList ?: emptyList())
        notifyItemRangeInserted(currentPosition, (pagedList ?: emptyList()).size - currentPosition)
    }

    fun submitList(pagedList: List<T>?) {
        listDiffer.submitList(pagedList)
    }

    fun getItem(position: Int): T? {
        // A negative or out-of-range position returns null instead of throwing.
        val hasItem = currentList != null && currentList!!.size > position && position >= 0
        val item: T? = if (hasItem) {
            listDiffer.currentList[position]
        } else {
            null
        }
        return item
    }

    override fun getItemCount(): Int {
        return listDiffer.currentList.size
    }

    val currentList: List<T>?
        get() {
            return listDiffer.currentList
        }
}

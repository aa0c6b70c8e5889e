package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an adapter's items and tells it what changed. The diff runs where the list is submitted,
 * the main thread, so the adapter never sees a list other than the one it was notified about.
 */
class TimelineAsyncListDiffer<T>(
    private val adapter: RecyclerView.Adapter<*>,
    private val itemCallback: DiffUtil.ItemCallback<T>
) {
    var currentList: List<T> = emptyList()
        private set

    fun submitList(newList: List<T>?) {
        val oldList = currentList
        val list = newList ?: emptyList()
        if (oldList === list) {
            return
        }
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = list.size

            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                itemCallback.areItemsTheSame(oldList[oldPosition], list[newPosition])

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                itemCallback.areContentsTheSame(oldList[oldPosition], list[newPosition])

            override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                itemCallback.getChangePayload(oldList[oldPosition], list[newPosition])
        }, false)
        currentList = list
        diff.dispatchUpdatesTo(adapter)
    }

    /**
     * The caller notifies the adapter of the appended range itself.
     */
    fun submitListWithAppendedElementsOnly(list: List<T>) {
        currentList = list
    }
}

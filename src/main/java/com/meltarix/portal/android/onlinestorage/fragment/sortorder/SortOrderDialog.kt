/*
 * A single-choice dialog over the sort orders. The current order travels in the arguments as its
 * string value and is checked on opening. A tap reports the chosen order to the listener, or else
 * to a parent fragment that implements the listener, and then closes the dialog.
 */
package com.meltarix.portal.android.onlinestorage.fragment.sortorder

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder

/**
 * Offers the sort orders with the current one checked; a choice goes to the listener.
 */
class SortOrderDialog : DialogFragment() {

    interface SortOrderChangedListener {
        fun onSortOrderChanged(sortOrder: SortOrder)
    }

    /**
     * Not saved with the fragment, so after recreation it is null and the parent fragment is asked
     * instead.
     */
    private var listener: SortOrderChangedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing or unknown value opens with name ascending checked.
        val current = SortOrder.fromString(requireArguments().getString(KEY_SORT_ORDER)) ?: SortOrder.NAME_ASC
        val items = SortItemModel.values()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.cloud_sort_title)
            .setSingleChoiceItems(items.map { getString(it.title) }.toTypedArray(), SortItemModel.fromSortOrder(current).ordinal) { dialog, which ->
                (listener ?: parentFragment as? SortOrderChangedListener)
                    ?.onSortOrderChanged(items[which].sortOrder)
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        private const val KEY_SORT_ORDER = "sortOrder"

        @JvmStatic
        fun valueBackedSortOrderDialog(sortOrder: SortOrder, listener: SortOrderChangedListener) = SortOrderDialog().apply {
            // The string value stored here is read back through SortOrder.fromString.
            arguments = Bundle().apply { putString(KEY_SORT_ORDER, sortOrder.value) }
            this.listener = listener
        }
    }
}

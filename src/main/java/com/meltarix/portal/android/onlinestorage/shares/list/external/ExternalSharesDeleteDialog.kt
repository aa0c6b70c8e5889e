/*
 * Confirmation dialog for deleting one or more external shares. The selected count is stored in
 * the fragment arguments by newInstance and picks the plural form of the title, message and
 * confirm button. Confirming deletes nothing itself: it calls back into the hosting activity or
 * parent fragment through ClickListener, which must do the work. Cancelling only closes the
 * dialog.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.module.R

class ExternalSharesDeleteDialog : DialogFragment() {

    interface ClickListener {
        fun onDialogDeleteExternalShareClicked()
    }

    companion object {
        private const val TAG = "ExternalSharesDeleteDialog"
        private const val EXTRA_SELECTED_ITEM_COUNT = "items_count"

        /**
         * The count goes into the arguments rather than a constructor parameter, so it survives
         * the framework recreating the fragment.
         */
        fun newInstance(selectedItemCount: Int): ExternalSharesDeleteDialog {
            val args = Bundle()
            args.putInt(EXTRA_SELECTED_ITEM_COUNT, selectedItemCount)
            val fragment = ExternalSharesDeleteDialog()
            fragment.arguments = args
            return fragment
        }
    }

    fun show(fragmentManager: FragmentManager?) {
        show(fragmentManager!!, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to 1, the singular wording, when the arguments or the count are missing.
        val selectedItemCount = arguments?.getInt(EXTRA_SELECTED_ITEM_COUNT, 1) ?: 1
        val activity = activity!!
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(resources.getQuantityString(R.plurals.cloud_delete_external_share_confirmation_title, selectedItemCount))
        builder.setMessage(resources.getQuantityString(R.plurals.cloud_delete_external_share_confirmation, selectedItemCount))
        builder.setPositiveButton(resources.getQuantityString(R.plurals.cloud_delete_external_share_positive, selectedItemCount), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val activity = this@ExternalSharesDeleteDialog.activity
                val fragment = parentFragment
                // The activity wins if both it and the parent fragment implement ClickListener; if
                // neither does, the tap just closes the dialog.
                when {
                    activity is ClickListener -> {
                        activity.onDialogDeleteExternalShareClicked()
                    }
                    fragment is ClickListener -> {
                        fragment.onDialogDeleteExternalShareClicked()
                    }
                }
            }
        })
        builder.setNegativeButton(R.string.cloud_delete_external_share_negative, null)
        return builder.create()
    }
}

/*
 * Asks the user to confirm moving the selected external-share items to trash, with title and
 * message pluralised by the item count kept in the fragment arguments. newInstance puts that count
 * in, and show adds the dialog under a fixed tag. Confirming notifies the hosting activity if it
 * implements ClickListener, otherwise the parent fragment if that one does.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.meltarix.portal.android.onlinestorage.module.R

class ExternalShareResourceDeleteConfirmationDialog : DialogFragment() {

    /**
     * Implemented by the host activity or parent fragment to receive the confirmed delete.
     */
    interface ClickListener {
        fun onExternalShareResourceDeleteClicked()
    }

    companion object {

        private const val EXTRA_SELECTED_ITEM_COUNT = "items_count"
        private const val TAG = "ExternalShareResourceDeleteConfirmationDialog"

        fun newInstance(selectedItemCount: Int): ExternalShareResourceDeleteConfirmationDialog {

            val dialog = ExternalShareResourceDeleteConfirmationDialog()
            val arguments = Bundle()
            arguments.putInt(EXTRA_SELECTED_ITEM_COUNT, selectedItemCount)
            dialog.arguments = arguments
            return dialog
        }
    }

    fun show(fragmentManager: FragmentManager?) {
        // The !! throws if the manager is null.
        show(fragmentManager!!, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val itemsCount: Int

        val arguments = arguments
        // Falls back to 1 when there are no arguments or no stored count, so a dialog created
        // without newInstance reads as if one item were selected.
        itemsCount = if (arguments != null) {
            arguments.getInt(EXTRA_SELECTED_ITEM_COUNT, 1)
        } else {
            1
        }

        val activity = activity!!
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(
            resources.getQuantityString(R.plurals.cloud_external_share_move_to_trash_confirmation_title, itemsCount)
        )
        builder.setMessage(
            resources.getQuantityString(R.plurals.cloud_external_share_move_to_trash_confirmation, itemsCount)
        )
        builder.setPositiveButton(
            resources.getString(R.string.cloud_external_share_move_to_trash_positive),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The activity is checked before the parent fragment, so when both implement
                    // ClickListener only the activity is told. If neither implements it, the click
                    // only closes the dialog.
                    if (this@ExternalShareResourceDeleteConfirmationDialog.activity is ClickListener) {
                        val listener =
                            this@ExternalShareResourceDeleteConfirmationDialog.activity as ClickListener?
                        listener!!.onExternalShareResourceDeleteClicked()
                    } else if (this@ExternalShareResourceDeleteConfirmationDialog.parentFragment is ClickListener) {
                        val listener =
                            this@ExternalShareResourceDeleteConfirmationDialog.parentFragment as ClickListener?
                        listener!!.onExternalShareResourceDeleteClicked()
                    }
                }
            })
        // A null listener means the negative button just dismisses the dialog.
        builder.setNegativeButton(R.string.cloud_external_share_move_to_trash_negatie, null)

        return builder.create()
    }
}

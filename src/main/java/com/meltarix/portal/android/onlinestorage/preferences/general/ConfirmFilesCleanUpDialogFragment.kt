/*
 * A confirmation dialog that deletes nothing itself: the positive button only forwards to the
 * parent fragment through OnFilesCleanUpConfirmationListener, and cancel does nothing.
 */
package com.meltarix.portal.android.onlinestorage.preferences.general

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Asks before the files kept on the device are deleted; the fragment that shows it is told.
 */
class ConfirmFilesCleanUpDialogFragment : DialogFragment() {

    /**
     * The parent fragment must implement this and show the dialog through its child fragment
     * manager; otherwise parentFragment is null or of another type, and confirming does nothing.
     */
    interface OnFilesCleanUpConfirmationListener {
        fun onFilesCleanUpConfirmed()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.cloud_settings_delete_local_files_question)
            .setPositiveButton(R.string.cloud_settings_delete_local_files) { _, _ ->
                (parentFragment as? OnFilesCleanUpConfirmationListener)?.onFilesCleanUpConfirmed()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance() = ConfirmFilesCleanUpDialogFragment()
    }
}

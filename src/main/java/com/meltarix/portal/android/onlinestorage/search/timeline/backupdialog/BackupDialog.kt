/*
 * Builds an alert with one of two messages, chosen by the auto-upload flag read when the dialog is
 * created, and an OK button.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.backupdialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Says whether photos and videos are backed up automatically (set in the auto-upload
 * settings).
 */
class BackupDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once here, so the text does not follow a change while the dialog is open.
        val enabled = ComponentProvider.getApplicationComponent().autoUploadManager.isAutoUploadEnabled
        // The null listener leaves OK with its default of closing the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.cloud_timeline_backup_title)
            .setMessage(if (enabled) R.string.cloud_timeline_backup_on else R.string.cloud_timeline_backup_off)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance() = BackupDialog()
    }
}

/*
 * A dialog fragment that shows a progress indicator with a title and a message and cannot be
 * dismissed by the user. newInstance stores both strings in the arguments bundle, onCreate reads
 * them back, and onCreateView puts them on the dialog and its layout. Because the strings live in
 * the arguments, a recreated fragment shows the same text again.
 */
package com.meltarix.portal.ui.foldermanagement.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.portal.android.mail.dialog.AbstractDialogFragment
import de.web.mobile.android.mail.R

class FolderOperationProgressDialog : AbstractDialogFragment() {

    private lateinit var progressTitle: String
    private lateinit var progressText: String

    companion object {

        const val TAG = "FolderOperationProgressDialog"

        private const val KEY_PROGRESS_TITLE = "progressTitle"
        private const val KEY_PROGRESS_TEXT = "progressText"

        fun newInstance(progressTitle: String, progressText: String): FolderOperationProgressDialog {
            val dialog = FolderOperationProgressDialog()
            Bundle().apply {
                putString(KEY_PROGRESS_TITLE, progressTitle)
                putString(KEY_PROGRESS_TEXT, progressText)
                dialog.arguments = this
            }
            // Blocks dismissal by back press; the touch-outside case is turned off separately in
            // onCreateView.
            dialog.isCancelable = false
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both strings are required with !!, so the fragment must be created through newInstance
        // or these lines throw.
        progressTitle = arguments!!.getString(KEY_PROGRESS_TITLE)!!
        progressText = arguments!!.getString(KEY_PROGRESS_TEXT)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater.inflate(R.layout.progressbar_with_text_right, container)
        // The dialog is null-safe here because a fragment shown without a dialog has none to
        // title.
        dialog?.setTitle(progressTitle)
        content.findViewById<TextView>(R.id.txtMessage).text = progressText
        dialog?.setCanceledOnTouchOutside(false)
        return content
    }
}

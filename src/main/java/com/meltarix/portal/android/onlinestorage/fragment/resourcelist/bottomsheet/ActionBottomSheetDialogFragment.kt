/*
 * A bottom sheet with two entries, file upload and new folder. Each click passes the entry's view
 * id to the parent fragment, which must implement OnEntryClickListener.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The add sheet of a folder: upload a file or create a folder; the parent fragment handles the
 * entry's id.
 */
class ActionBottomSheetDialogFragment : BottomSheetDialogFragment() {

    interface OnEntryClickListener {
        fun onClickBottomSheet(viewId: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cloud_bottom_sheet_actions, container, false)
        // The view ids double as the ids passed on, so the parent can tell the entries apart by
        // the same menu ids.
        for (id in intArrayOf(R.id.menu_import_document, R.id.menu_new_folder)) {
            // The cast fails unless the sheet is shown with a parent fragment that implements the
            // listener.
            view.findViewById<View>(id).setOnClickListener { (parentFragment as OnEntryClickListener).onClickBottomSheet(id) }
        }
        return view
    }

    companion object {
        const val TAG = "ActionBottomSheetDialogFragment"

        @JvmStatic
        fun newInstance() = ActionBottomSheetDialogFragment()
    }
}

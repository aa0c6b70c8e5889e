/*
 * Click handler for the folder list footer: it flips the adapter's stored show-all flag and
 * relabels the footer.
 */
package com.meltarix.portal.ui.folder;

import android.view.View;
import android.widget.TextView;

import de.web.mobile.android.mail.R;

/**
 * The folder list's footer: toggles between the standard folders and all folders.
 */
public class FolderListFooterClickListener implements View.OnClickListener {
    private final FolderListAdapter adapter;
    private final TextView footerTextView;

    public FolderListFooterClickListener(FolderListAdapter adapter, TextView footerTextView) {
        this.adapter = adapter;
        this.footerTextView = footerTextView;
    }

    @Override
    public void onClick(View view) {
        // The new state is read from storage and negated, then the label is set to match. The
        // label is not set until the first click.
        boolean showAll = !adapter.isShowingAllFolders();
        adapter.setShowingAllFolders(showAll);
        footerTextView.setText(showAll ? R.string.txtHideFolders : R.string.txtMoreFolders);
    }
}

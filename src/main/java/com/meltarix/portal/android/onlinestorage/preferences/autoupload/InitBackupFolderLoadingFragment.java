/*
 * An indeterminate spinner dialog with a loading message; it can only be closed by code, because
 * newInstance switches cancelling off before the dialog exists.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * Shown while the device's media folders are read for the first backup.
 */
public class InitBackupFolderLoadingFragment extends DialogFragment {

    public static InitBackupFolderLoadingFragment newInstance() {
        InitBackupFolderLoadingFragment fragment = new InitBackupFolderLoadingFragment();
        // Back presses and outside touches cannot close it, so whoever shows it must also dismiss
        // it.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.cloud_txt_loading));
        return dialog;
    }
}

package com.meltarix.portal.android.mail.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the dialogs that bring their own content view (onCreateView). An AppCompat dialog on
 * the app's dialog theme, so that a title set on it is shown in the app's style.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), getTheme());
    }
}

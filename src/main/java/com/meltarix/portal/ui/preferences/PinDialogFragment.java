/*
 * A dialog with one numeric password field. Its step number, kept in the arguments, chooses the
 * title and is passed back unchanged with the result. OK delivers the typed text and Cancel
 * delivers null, both to the parent fragment when it implements PinDialogCallback.
 */
package com.meltarix.portal.ui.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.web.mobile.android.mail.R;

/**
 * Asks for a four-digit PIN for one step of the PIN settings: 1 new PIN to enable the lock, 2 its
 * confirmation, 3 the PIN before changing it, 4 the PIN to disable the lock, 5 the changed PIN,
 * 6 its confirmation. The parent fragment hears the result.
 */
public class PinDialogFragment extends DialogFragment {
    private static final String ARG_DIALOG_ID = "dialogId";
    /**
     * The array is indexed by step minus one: step 3 reads TITLES[2], the current-PIN title, and
     * so does step 4. A step outside 1 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {R.string.pin_dialog_new, R.string.pin_dialog_confirm, R.string.pin_dialog_current,
            R.string.pin_dialog_current, R.string.pin_dialog_new, R.string.pin_dialog_confirm};

    public interface PinDialogCallback {
        void onPinDialogDismissed(boolean positive, int dialogId, String pin);
    }

    public static PinDialogFragment newInstance(int dialogId) {
        PinDialogFragment fragment = new PinDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int dialogId = requireArguments().getInt(ARG_DIALOG_ID);
        EditText pin = new EditText(requireContext());
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps input at four characters, but a shorter entry still reaches the callback
        // exactly as typed.
        pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        return new AlertDialog.Builder(requireContext())
                .setTitle(TITLES[dialogId - 1])
                .setView(pin)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deliver(true, dialogId, pin.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliver(false, dialogId, null))
                .create();
    }

    private void deliver(boolean positive, int dialogId, String pin) {
        // Only a parent fragment is told of the result. A dialog shown from an activity, or closed
        // by Back or a touch outside, delivers nothing.
        if (getParentFragment() instanceof PinDialogCallback) {
            ((PinDialogCallback) getParentFragment()).onPinDialogDismissed(positive, dialogId, pin);
        }
    }
}

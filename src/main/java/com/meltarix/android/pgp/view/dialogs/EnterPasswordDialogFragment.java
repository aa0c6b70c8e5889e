/*
 * Prompts for the password of one account's private key and passes it on only after the key
 * manager confirms that it unlocks the key. newInstance stores the account id and a retry flag in
 * the fragment arguments, onAttach injects the application context, and onCreateDialog reads the
 * flag to choose the message. The OK button is rebound once the dialog is shown, so each tap runs
 * checkPassword. A wrong password or an unreadable key sets an error on the field and leaves the
 * dialog open, while a valid password goes to the listener before the dialog is dismissed.
 */
package com.meltarix.android.pgp.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meltarix.android.pgp.PgpModule;
import com.meltarix.android.pgp.controller.key.KeyManager;

import de.web.mobile.android.mail.R;

import java.io.IOException;

import javax.inject.Inject;

import org.bouncycastle.openpgp.PGPException;

import timber.log.Timber;

/**
 * Asks for the password of the account's private key and hands it on only once it unlocks the key,
 * to the parent fragment or else the activity, whichever implements OnPasswordEnteredListener.
 */
public class EnterPasswordDialogFragment extends DialogFragment {

    public static final String TAG = "EnterPasswordDialogFragment";

    /**
     * The keys name the values kept in the fragment's argument Bundle, which the framework
     * restores when it recreates the fragment.
     */
    private static final String ACCOUNT_ID = "account_id";
    private static final String IS_RETRY = "is_retry";

    @Inject
    public Context appContext;

    /**
     * isRetry changes only the message text to the retry string; the password is checked the same
     * way either way.
     */
    public static EnterPasswordDialogFragment newInstance(final long accountId, final boolean isRetry) {
        final EnterPasswordDialogFragment fragment = new EnterPasswordDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(ACCOUNT_ID, accountId);
        arguments.putBoolean(IS_RETRY, isRetry);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // appContext stays null until this runs, and checkPassword uses it, so the check cannot
        // work before the fragment is attached.
        PgpModule.injector().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final EditText passwordField = new EditText(requireContext());
        // The password variation masks the typed characters on screen.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pgp_enter_password_title)
                .setMessage(requireArguments().getBoolean(IS_RETRY)
                        ? R.string.pgp_enter_password_retry : R.string.pgp_enter_password_message)
                .setView(passwordField)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Wired after show, so that a wrong password keeps the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(button -> checkPassword(passwordField)));
        return dialog;
    }

    private void checkPassword(final EditText passwordField) {
        final String password = passwordField.getText().toString();
        final long accountId = requireArguments().getLong(ACCOUNT_ID);
        boolean valid;
        try {
            // The typed text is checked against the account's private key; an empty field goes
            // through the same check.
            valid = KeyManager.fromAccountId(accountId).isPasswordValid(appContext, password.toCharArray());
        } catch (final IOException | PGPException exception) {
            Timber.w(exception, "Key of account %d not readable", accountId);
            // An unreadable key counts as a wrong password, so the user sees the same error and
            // can try again or cancel.
            valid = false;
        }
        if (!valid) {
            // Returning before dismiss keeps the dialog open with the error shown on the field.
            passwordField.setError(getString(R.string.pgp_wrong_password));
            return;
        }
        final Fragment parent = getParentFragment();
        // The parent fragment is used when it implements the listener, and otherwise the activity
        // is tried. For example, a parent without the listener and an activity with it means the
        // activity receives the password.
        final Object host = parent instanceof OnPasswordEnteredListener ? parent : getActivity();
        // If neither implements the listener, the password is passed to no one and the dialog
        // still closes.
        if (host instanceof OnPasswordEnteredListener) {
            ((OnPasswordEnteredListener) host).onPasswordEntered(accountId, password);
        }
        dismiss();
    }

    public interface OnPasswordEnteredListener {

        void onPasswordEntered(long accountId, String password);
    }
}

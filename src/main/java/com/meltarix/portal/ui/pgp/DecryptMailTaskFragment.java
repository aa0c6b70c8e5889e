/*
 * Runs one DecryptMailCommand for a mail and forwards its outcome to a listener. newInstance puts
 * the mail id and private-key password into the arguments. onCreate injects the executor, then
 * starts decrypting, or asks the listener for a password when it is missing, or removes the
 * fragment when there are no arguments. The listener is taken from the compose activity on attach
 * and cleared on detach. The result callback checks for null, so results that arrive while
 * detached are dropped. cancelDecryption both sets the command's cancel flag and disposes the
 * subscription.
 */
package com.meltarix.portal.ui.pgp;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meltarix.android.pgp.model.CryptoResult;
import com.meltarix.android.pgp.model.DecryptStreamResult;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.compose.MailComposeActivity;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Retained fragment that runs the decryption of a mail.
 */
public class DecryptMailTaskFragment extends Fragment {

    private static final String MAIL_ID = "mail_id";
    private static final String PRIVATE_KEY_PASSWORD = "private_key_password";

    public static final String SECURE_ATTACHMENT = "secure_attachment";

    public static final String TAG = "DecryptMailTaskFragment";

    protected OnDecryptionTaskListener mListener;

    private DecryptMailCommand decryptMailCommand;

    @Inject
    RxCommandExecutor rxCommandExecutor;

    private Disposable disposable;

    public static DecryptMailTaskFragment newInstance(final long mailId, final String privateKeyPassword) {
        DecryptMailTaskFragment fragment = new DecryptMailTaskFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(MAIL_ID, mailId);
        arguments.putString(PRIVATE_KEY_PASSWORD, privateKeyPassword);
        fragment.setArguments(arguments);
        // A retained instance keeps the running command and its subscription across activity
        // re-creation; onCreate sets this flag again as well.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // Injection must come before startDecrypting, which uses rxCommandExecutor.
        ComponentProvider.getApplicationComponent().inject(this);

        if (getArguments() != null) {
            long mailId = getArguments().getLong(MAIL_ID);
            String privateKeyPassword = getArguments().getString(PRIVATE_KEY_PASSWORD);
            // With no password and no command yet, the listener is asked for a password with
            // isRetry false instead of starting decryption.
            if (privateKeyPassword == null &&
                    decryptMailCommand == null) {
                Timber.w("Private key password is missing. Dismissing decrypting task fragment.");
                mListener.onAskForPrivateKeyPassword(false);
            } else {
                startDecrypting(mailId, privateKeyPassword);
            }
        } else {
            // A fragment created without arguments has no mail to decrypt, so it removes itself at
            // once.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    public void startDecrypting(final long mailId, final String privateKeyPassword) {
        decryptMailCommand = new DecryptMailCommand(mailId, privateKeyPassword);
        disposable = rxCommandExecutor.execute(decryptMailCommand, decryptionResult -> {
                    if (mListener != null) {
                        // no crypto result: the mail or its body file was not there
                        CryptoResult cryptoResult = decryptionResult.getCryptoResult() != null
                                ? decryptionResult.getCryptoResult() : DecryptStreamResult.createFailedResult();
                        // Code 1 reports the body and signature status. Any other code reports
                        // that code together with the stored fallback body, which may be null.
                        if (cryptoResult.getResultCode() == 1) {
                            mListener.onMailDecrypted(
                                    mailId,
                                    decryptionResult.getSanitizedBodyString(),
                                    cryptoResult.getSignatureStatus());
                        } else {
                            mListener.onDecryptionError(cryptoResult.getResultCode(), decryptionResult.getSanitizedBodyString());
                        }
                    }
                }
        );

        // Called after execute returns, that is, after the command has been handed to the
        // executor.
        if (mListener != null) {
            mListener.onMailDecryptionStarted();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is taken from the activity's compose fragment. An activity that is not
            // a MailComposeActivity is rejected with a ClassCastException.
            mListener = ((MailComposeActivity) activity).getMessageComposeFragment();
        } catch (final ClassCastException e) {
            Timber.e(e, "Used in wrong context, must implement OnFragmentInteractionListener");
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setListener(OnDecryptionTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void cancelDecryption() {
        if (decryptMailCommand != null && !decryptMailCommand.isCancelled()) {
            decryptMailCommand.cancel();
        }
        // The flag stops the command's own checks, and disposing ends the subscription that would
        // deliver its result.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Callback to be implemented by caller.
     */
    public interface OnDecryptionTaskListener {
        void onMailDecryptionStarted();

        void onMailDecrypted(final long mailId, final String sanitizedBodyString, final int signatureStatus);

        void onDecryptionError(final int decryptStreamResultErrorCode, final String sanitizedBodyString);

        void onAskForPrivateKeyPassword(final boolean isRetry);
    }
}

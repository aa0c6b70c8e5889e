package com.meltarix.portal.ui.compose;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.meltarix.android.pgp.model.CryptoResult;
import com.meltarix.portal.ui.pgp.DecryptMailTaskFragment;

import de.web.mobile.android.mail.R;

/**
 * The answer's compose fragment: below the message it shows the mail answered, which it has
 * DecryptMailTaskFragment decrypt with the password of the account's private key.
 */
public class MessageComposeFragment extends Fragment implements DecryptMailTaskFragment.OnDecryptionTaskListener {
    private static final String ARG_MAIL_ID = "mail_id";

    private TextView quotedBody;
    private long mailId;

    static MessageComposeFragment newInstance(long mailId) {
        MessageComposeFragment fragment = new MessageComposeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mailsync_message_compose, container, false);
        quotedBody = view.findViewById(R.id.compose_quoted_body);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mailId = requireArguments().getLong(ARG_MAIL_ID);
        // without a password the task asks for it (onAskForPrivateKeyPassword)
        if (getParentFragmentManager().findFragmentByTag(DecryptMailTaskFragment.TAG) == null) {
            getParentFragmentManager().beginTransaction()
                    .add(DecryptMailTaskFragment.newInstance(mailId, null), DecryptMailTaskFragment.TAG).commit();
        }
    }

    @Override
    public void onMailDecryptionStarted() {
        quotedBody.setText(R.string.mailsync_decrypting);
    }

    @Override
    public void onMailDecrypted(long mailId, String sanitizedBodyString, int signatureStatus) {
        quotedBody.setText(HtmlCompat.fromHtml(sanitizedBodyString, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onDecryptionError(int decryptStreamResultErrorCode, String sanitizedBodyString) {
        if (decryptStreamResultErrorCode == CryptoResult.RESULT_WRONG_PASSWORD) {
            onAskForPrivateKeyPassword(true);
        } else if (sanitizedBodyString != null) {
            quotedBody.setText(HtmlCompat.fromHtml(sanitizedBodyString, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            quotedBody.setText(R.string.mailsync_decryption_failed);
        }
    }

    @Override
    public void onAskForPrivateKeyPassword(boolean isRetry) {
        EditText password = new EditText(requireContext());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(requireContext())
                .setTitle(isRetry ? R.string.mailsync_private_key_password_wrong : R.string.mailsync_private_key_password)
                .setView(password)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ((DecryptMailTaskFragment) getParentFragmentManager()
                        .findFragmentByTag(DecryptMailTaskFragment.TAG)).startDecrypting(mailId, password.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Shows the answered mail's body under the compose message. Creating the view registers a
 * ContentObserver on the mail URI and tries quoteStoredBody, which waits while the stored body
 * column is null. Once a body is present it quotes a mail without pgpType directly. Otherwise it
 * adds a DecryptMailTaskFragment to the parent fragment manager, whose callbacks set the quoted
 * text. When the task asks for a password, an EnterPasswordDialogFragment is shown through the
 * child fragment manager. The entered password goes back to the task found by its tag.
 */
package com.meltarix.portal.ui.compose;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.meltarix.android.pgp.model.CryptoResult;
import com.meltarix.android.pgp.view.dialogs.EnterPasswordDialogFragment;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.core.BodyFileHelper;
import com.meltarix.portal.core.exception.MessagingException;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.maildetails.MailViewFragment;
import com.meltarix.portal.ui.pgp.DecryptMailTaskFragment;

import java.io.IOException;
import java.nio.file.Files;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The answer's compose fragment: below the message it shows the mail answered; a PGP mail it has
 * DecryptMailTaskFragment decrypt with the password of the account's private key.
 */
public class MessageComposeFragment extends Fragment implements DecryptMailTaskFragment.OnDecryptionTaskListener,
        EnterPasswordDialogFragment.OnPasswordEnteredListener {
    private static final String ARG_MAIL_ID = "mail_id";

    private TextView quotedBody;
    /**
     * Read from the arguments in onViewCreated; every provider query filters on it.
     */
    private long mailId;
    /**
     * Becomes true once and never resets, so later change notifications and re-entries do nothing.
     */
    private boolean bodyQuoted;
    // until the mail view's download has stored the body, which tells whether the mail is PGP
    private final ContentObserver bodyObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The observer's handler is on the main looper, so this may touch the TextView.
            quoteStoredBody();
        }
    };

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
        // notifyForDescendants is true, so a change to any mail fires; quoteStoredBody re-queries
        // this mail. Registering before the first try means a body stored in between is still
        // noticed.
        requireContext().getContentResolver().registerContentObserver(MailProvider.getMailUri(requireContext()), true, bodyObserver);
        quoteStoredBody();
    }

    @Override
    public void onDestroyView() {
        requireContext().getContentResolver().unregisterContentObserver(bodyObserver);
        super.onDestroyView();
    }

    /**
     * Quotes the mail once its body is on the device; a PGP mail is decrypted first.
     */
    private void quoteStoredBody() {
        // Skips a notification delivered once the view is gone.
        if (bodyQuoted || getView() == null) {
            return;
        }
        try (Cursor mail = ComponentProvider.getApplicationComponent().getMailProviderClient().getMail(mailId, new String[]{"body"})) {
            // Only an existing row whose body column is null waits. A null cursor or a missing row
            // goes on to quoting, where quotePlainMail returns false.
            if (mail != null && mail.moveToFirst() && mail.isNull(0)) {
                return;
            }
        }
        // Set before unregistering and quoting, so a notification arriving meanwhile returns at
        // the guard.
        bodyQuoted = true;
        requireContext().getContentResolver().unregisterContentObserver(bodyObserver);
        // without a password the task asks for it (onAskForPrivateKeyPassword)
        if (!quotePlainMail() && getParentFragmentManager().findFragmentByTag(DecryptMailTaskFragment.TAG) == null) {
            // The tag check keeps a second task from being added, for example when a restored task
            // is already there. commit() is asynchronous, so the task attaches later.
            getParentFragmentManager().beginTransaction()
                    .add(DecryptMailTaskFragment.newInstance(mailId, null), DecryptMailTaskFragment.TAG).commit();
        }
    }

    /**
     * A mail in whose body the download noted no PGP (pgpType) is quoted as the mail view shows it;
     * false for a PGP mail.
     */
    private boolean quotePlainMail() {
        // Column 0 is pgpType and column 1 is body. A non-null pgpType, a null cursor or no row
        // all mean not plain.
        try (Cursor mail = ComponentProvider.getApplicationComponent().getMailProviderClient().getMail(mailId, new String[]{"pgpType", "body"})) {
            if (mail == null || !mail.moveToFirst() || !mail.isNull(0)) {
                return false;
            }
            // The body column holds a file URI. The whole file is read and passed through
            // MailViewFragment.displayedBody, so the quote matches the mail view.
            quotedBody.setText(MailViewFragment.displayedBody(Files.readAllBytes(BodyFileHelper.getFileFromFileUri(Uri.parse(mail.getString(1))).toPath())));
        } catch (IOException | MessagingException | RuntimeException e) {
            Timber.w(e, "Body of mail %d not readable", mailId);
            quotedBody.setText(R.string.mail_view_body_not_loaded);
        }
        return true;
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
        // A wrong password asks again with isRetry true. Other errors show the task's sanitized
        // body when it gave one, else the failure text.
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
        long accountId;
        // The dialog needs the mail's account id. Without the mail row, the failure text is shown
        // and no dialog opens.
        try (Cursor mail = ComponentProvider.getApplicationComponent().getMailProviderClient().getMail(mailId, new String[]{"account_id"})) {
            if (mail == null || !mail.moveToFirst()) {
                quotedBody.setText(R.string.mailsync_decryption_failed);
                return;
            }
            accountId = mail.getLong(0);
        }
        EnterPasswordDialogFragment.newInstance(accountId, isRetry).show(getChildFragmentManager(), EnterPasswordDialogFragment.TAG);
    }

    /**
     * The password goes to the task already added under its tag, and decryption uses this
     * fragment's mailId.
     */
    @Override
    public void onPasswordEntered(long accountId, String password) {
        ((DecryptMailTaskFragment) getParentFragmentManager().findFragmentByTag(DecryptMailTaskFragment.TAG)).startDecrypting(mailId, password);
    }
}

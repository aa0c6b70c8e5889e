package com.meltarix.portal.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.mail.types.MailSyncState;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import timber.log.Timber;

/**
 * Runs the mail commands that must reach the server; a draft upload that fails keeps the draft
 * unsynced, so the next drafts sync queues it again.
 */
public class PersistentCommandEnqueuer {
    private static final String MAIL_URI_PREFIX = "../../Mail/";

    /**
     * Uploads the local draft as MIME text; the row then carries the server's uid and is synced.
     */
    public void saveDraft(Account account, long mailId) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        MailProviderClient mails = new MailProviderClient(context);
        String mime;
        try (Cursor draft = mails.getMail(mailId, new String[]{"from_column", "to_column", "subject", "preview"})) {
            if (draft == null || !draft.moveToFirst()) {
                return;
            }
            mime = "From: " + nonNull(draft.getString(0)) + "\r\nTo: " + nonNull(draft.getString(1)) + "\r\nSubject: "
                    + nonNull(draft.getString(2)) + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + nonNull(draft.getString(3));
        }
        try {
            String uid = new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).uploadDraft(mime);
            ContentValues values = new ContentValues();
            values.put("uid", MAIL_URI_PREFIX + uid);
            values.put("sync_state", MailSyncState.SYNCED.ordinal());
            values.put("size", mime.length());
            mails.updateMail(mailId, values);
        } catch (RequestException | com.meltarix.portal.account.AccountUnavailableException e) {
            Timber.w(e, "Draft %d not uploaded", mailId);
        }
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}

/*
 * Runs two mail commands away from the screens that ask for them. listFolders throttles each
 * account by a timestamp kept in its own SharedPreferences, fetches the folders on an io thread,
 * stores them through FolderProviderClient and ends by posting a sticky ListFoldersCompletedEvent
 * that reports success or failure. saveDraft reads a local draft row, builds a plain-text MIME
 * message from it, uploads it and rewrites the row with the server's uid, a synced state and a
 * size.
 */
package com.meltarix.portal.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.event.ListFoldersCompletedEvent;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.mail.types.MailSyncState;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import javax.inject.Inject;

/**
 * Runs the mail commands that the screens ask for in the background, so that they outlive the
 * screen that asked.
 */
public class PersistentCommandEnqueuer {
    /**
     * Put in front of the server's uid before it is stored, so a uid "123" is stored as
     * "../../Mail/123".
     */
    private static final String MAIL_URI_PREFIX = "../../Mail/";
    private static final String STORAGE_NAME = "persistent_commands";
    // an unforced folder listing is skipped when the last one is this recent
    private static final long FOLDER_LISTING_INTERVAL_MILLIS = 15 * 60 * 1000L;

    @Inject
    public PersistentCommandEnqueuer() {
    }

    /**
     * Lists the account's folders on the server into the mail database, then posts a sticky
     * ListFoldersCompletedEvent, also when the listing failed.
     */
    public void listFolders(long accountId, boolean force) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        SharedPreferences storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // The key includes the account id, so each account is throttled on its own; account 7 uses
        // lastFolderListing_7.
        String lastListingKey = "lastFolderListing_" + accountId;
        // A missing timestamp reads as 0, so the first listing runs. After that, an unforced call
        // 10 minutes after the last success is skipped, and one 20 minutes after it runs.
        if (!force && System.currentTimeMillis() - storage.getLong(lastListingKey, 0) < FOLDER_LISTING_INTERVAL_MILLIS) {
            // A skipped listing still posts success, so subscribers waiting on the sticky event
            // get an answer.
            EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, true));
            return;
        }
        // The action runs on an io thread; any exception in it, the communicator's included, goes
        // to the error handler below.
        Completable.fromAction(() -> {
            Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
            if (account == null) {
                // A deleted account fails the Completable, so the event reports failure.
                throw new IllegalStateException("No account " + accountId);
            }
            new FolderProviderClient(context).storeServerFolders(accountId,
                    new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getFolders());
            // The timestamp is written only after the folders were stored, so a failed listing
            // does not hold back the next try.
            storage.edit().putLong(lastListingKey, System.currentTimeMillis()).apply();
        }).subscribeOn(Schedulers.io()).subscribe(
                () -> EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, true)),
                error -> {
                    Timber.w(error, "Listing the folders of account %d failed", accountId);
                    EventBus.getDefault().postSticky(new ListFoldersCompletedEvent(accountId, false));
                });
    }

    /**
     * Uploads the local draft as MIME text; the row then carries the server's uid and is synced.
     */
    public void saveDraft(Account account, long mailId) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        MailProviderClient mails = new MailProviderClient(context);
        String mime;
        // try-with-resources closes the cursor on the early return too; columns are then read by
        // their index in this projection.
        try (Cursor draft = mails.getMail(mailId, new String[]{"from_column", "to_column", "subject", "preview"})) {
            // No row means there is nothing to upload, and the method returns without contacting
            // the server.
            if (draft == null || !draft.moveToFirst()) {
                return;
            }
            // Headers separated by CRLF, a blank line, then the preview as the body; a null column
            // becomes empty, so a draft without a subject gets a "Subject: " line with nothing
            // after it.
            mime = "From: " + nonNull(draft.getString(0)) + "\r\nTo: " + nonNull(draft.getString(1)) + "\r\nSubject: "
                    + nonNull(draft.getString(2)) + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + nonNull(draft.getString(3));
        }
        try {
            // Runs on the calling thread, unlike listFolders, which moves its work to an io
            // scheduler.
            String uid = new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).uploadDraft(mime);
            ContentValues values = new ContentValues();
            values.put("uid", MAIL_URI_PREFIX + uid);
            values.put("sync_state", MailSyncState.SYNCED.ordinal());
            // The length counts the MIME string's chars, which differs from its UTF-8 byte count
            // when it contains non-ASCII text.
            values.put("size", mime.length());
            mails.updateMail(mailId, values);
        } catch (RequestException | com.meltarix.portal.account.AccountUnavailableException e) {
            // On failure the row is left as it was and only a warning is logged.
            Timber.w(e, "Draft %d not uploaded", mailId);
        }
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}

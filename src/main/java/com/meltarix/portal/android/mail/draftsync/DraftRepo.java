/*
 * Keeps an account's drafts folder in step with the mail service. downloadDrafts fetches the
 * drafts list and does nothing more when the ETag saved for the account is unchanged; otherwise it
 * stores each listed draft with its body and preview and deletes server-known drafts the list no
 * longer holds. Drafts not yet on the server are queued through DraftOperationEnqueuer, which
 * later calls the static uploadDraft; a successful upload gives the draft the server's uid and
 * marks it synced.
 */
package com.meltarix.portal.android.mail.draftsync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody;
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo;
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.android.mail.draftsync.rest.DraftSyncServiceCommunicator;
import com.meltarix.portal.android.mail.types.MailSyncState;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.modulecommunicators.DraftSyncServiceNetworkCommunicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import retrofit2.Response;
import timber.log.Timber;

/**
 * The account's drafts on the device and on the server (drafts folder, type 1), exchanged with the
 * drafts part of the PAC's mail service.
 */
public class DraftRepo {
    private static final int TYPE_DRAFTS = 1;
    /**
     * Uids with this prefix belong to drafts made on the device, so downloadDrafts never deletes
     * them as missing from the server.
     */
    private static final String LOCAL_UID_PREFIX = "K9LOCAL:";
    // the ETag of each account's last downloaded drafts list, by account uuid
    private static final String ETAGS = "draft_sync_etags";

    private final Context context;
    private final DraftOperationEnqueuer draftOperationEnqueuer;

    @Inject
    public DraftRepo(Context context, DraftOperationEnqueuer draftOperationEnqueuer) {
        this.context = context;
        this.draftOperationEnqueuer = draftOperationEnqueuer;
    }

    /**
     * Queues the upload of each draft of the account that never reached the server.
     */
    public void recreateDraftUploadOperationsForPreviouslyUnsyncedDrafts(long accountId) {
        MailFolder drafts = new FolderProviderClient(context).getMailFolderByType(accountId, TYPE_DRAFTS);
        // The unsynced-draft query takes no account, so only drafts found under their uid in this
        // account's drafts folder are queued; without a drafts folder, none are.
        for (Mail draft : new MailProviderClient(context).getUnsyncedDraftMails()) {
            if (drafts != null && new MailProviderClient(context).getMail(drafts.getId(), draft.getUid(), null) != null) {
                draftOperationEnqueuer.enqueueUpload(accountId, draft.getId());
            }
        }
    }

    /**
     * Makes the account's drafts folder hold the server's drafts, with their bodies and previews;
     * a list unchanged since the last download (same ETag) downloads nothing.
     */
    public void downloadDrafts(long accountId) throws CommandException {
        // The account and its drafts folder must both exist; otherwise the command fails before
        // any request is made.
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        MailFolder drafts = new FolderProviderClient(context).getMailFolderByType(accountId, TYPE_DRAFTS);
        if (account == null || drafts == null) {
            throw new CommandException("No drafts folder of account " + accountId);
        }
        SharedPreferences eTags = context.getSharedPreferences(ETAGS, Context.MODE_PRIVATE);
        try {
            DraftSyncServiceCommunicator communicator = communicator(context, account);
            // The saved ETag goes out as If-None-Match; when none is saved yet it is null,
            // Retrofit leaves the header out, and the full list comes back.
            Response<MailMetaInfoResponse> list = communicator.getDraftsHeaders(null, new ArrayList<>(), eTags.getString(account.getUuid(), null));
            if (list.code() == 304) {
                return;
            }
            if (!list.isSuccessful() || list.body() == null) {
                throw new CommandException("Drafts not listed: " + list.code());
            }
            MailProviderClient mails = new MailProviderClient(context);
            // Starts as every uid in the folder from any date, minus local ones; each listed draft
            // is struck off below and the rest are deleted. For example, folder uids a, b, c
            // against a server list of b, c deletes a.
            List<String> gone = mails.getMailUidsByDate(drafts.getId(), Long.MIN_VALUE).keySet().stream()
                    .filter(uid -> !uid.startsWith(LOCAL_UID_PREFIX)).collect(Collectors.toList());
            // A missing mail list counts as empty, so every server-known draft in the folder is
            // deleted.
            for (MailMetaInfo draft : list.body().getMail() != null ? list.body().getMail() : new ArrayList<MailMetaInfo>()) {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("subject", draft.getSubject());
                // This makes two more requests per draft; a failed one throws CommandException and
                // aborts the download with the ETag unsaved, so the next run lists again in full.
                values.put("body", bodyOf(communicator.getDraftsBody(draft.getUid())).string());
                values.put("preview", bodyOf(communicator.getDraftPreviewText(draft.getUid())).string());
                values.put("synced", true);
                values.put("sync_state", MailSyncState.SYNCED.ordinal());
                mails.storeMail(drafts.getId(), draft.getUid(), values);
                gone.remove(draft.getUid());
            }
            mails.deleteMailsOfFolder(drafts.getId(), gone);
            mails.notifyMailTableChanged();
            // Saved only after all stores and deletions succeeded; a response with no ETag header
            // saves null, so the next list request sends none.
            eTags.edit().putString(account.getUuid(), list.headers().get("ETag")).apply();
        } catch (RequestException | IOException e) {
            throw new CommandException("Drafts of account " + accountId + " not downloaded", e);
        }
    }

    /**
     * Uploads the draft to the server; it then carries the server's uid. A failed upload leaves it
     * unsynced, so that the next sync queues it again.
     */
    public static void uploadDraft(Context context, Account account, long mailId) {
        MailProviderClient mails = new MailProviderClient(context);
        DraftUploadRequestBody upload;
        // This column order fixes the indexes below: 0 recipients, 1 subject, 2 body, 3 preview.
        try (Cursor draft = mails.getMail(mailId, new String[]{"to_column", "subject", "body", "preview"})) {
            if (draft == null || !draft.moveToFirst()) {
                return;
            }
            // Recipients are split on commas, trimmed and blanks dropped, so "a, ,b" gives [a, b];
            // a null body falls back to the preview, and nulls become empty strings.
            upload = new DraftUploadRequestBody(nonNull(draft.getString(1)), Arrays.stream(nonNull(draft.getString(0)).split(","))
                    .map(String::trim).filter(to -> !to.isEmpty()).collect(Collectors.toList()),
                    nonNull(draft.getString(draft.isNull(2) ? 3 : 2)));
        }
        try {
            // The new draft's URI comes back in Location; without it there is no uid, so the row
            // stays as it was.
            String location = communicator(context, account).uploadDraft(upload).headers().get("Location");
            if (location == null) {
                Timber.w("Draft %d not taken by the server", mailId);
                return;
            }
            ContentValues values = new ContentValues();
            // The uid is the last path segment, so ".../drafts/42" gives "42"; with no slash,
            // lastIndexOf returns -1 and the whole value is used.
            values.put("uid", location.substring(location.lastIndexOf('/') + 1));
            values.put("sync_state", MailSyncState.SYNCED.ordinal());
            mails.updateMail(mailId, values);
        } catch (RequestException | CommandException e) {
            // Failures are only logged, and the row keeps its local uid and sync state.
            Timber.w(e, "Draft %d not uploaded", mailId);
        }
    }

    private static DraftSyncServiceCommunicator communicator(Context context, Account account) throws RequestException, CommandException {
        // Built anew for each call on the account's mail communicator and initialised before use.
        DraftSyncServiceNetworkCommunicator communicator = new DraftSyncServiceNetworkCommunicator(
                new MailCommunicatorProvider().getMailCommunicator(account.getUuid()), () -> "drafts");
        communicator.initService(context);
        return communicator;
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    private static <T> T bodyOf(Response<T> response) throws CommandException {
        // An unsuccessful or empty response throws, so no draft is stored with a blank body.
        if (!response.isSuccessful() || response.body() == null) {
            throw new CommandException("Draft not downloaded: " + response.code());
        }
        return response.body();
    }
}

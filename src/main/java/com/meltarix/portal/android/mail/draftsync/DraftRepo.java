package com.meltarix.portal.android.mail.draftsync;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;

import java.util.List;

import javax.inject.Inject;

/**
 * The account's drafts on the device and on the server (drafts folder, type 1).
 */
public class DraftRepo {
    private static final int TYPE_DRAFTS = 1;
    private static final String MAIL_URI_PREFIX = "../../Mail/";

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
        for (Mail draft : new MailProviderClient(context).getUnsyncedDraftMails()) {
            if (drafts != null && new MailProviderClient(context).getMail(drafts.getId(), draft.getUid(), null) != null) {
                draftOperationEnqueuer.enqueueUpload(accountId, draft.getId());
            }
        }
    }

    /**
     * Stores the server's drafts in the account's drafts folder.
     */
    public void downloadDrafts(long accountId) throws CommandException {
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        MailFolder drafts = new FolderProviderClient(context).getMailFolderByType(accountId, TYPE_DRAFTS);
        if (account == null || drafts == null) {
            throw new CommandException("No drafts folder of account " + accountId);
        }
        List<RestMessageHeaderResponse> headers = new CommandFactory()
                .getDownloadMessagesSyncCommand(account.getUuid(), String.valueOf(drafts.getServerId()), null).doCommand();
        for (RestMessageHeaderResponse header : headers) {
            header.setMailURI(MAIL_URI_PREFIX + header.getMailURI());
        }
        new RestUiController().insertMailsFromSearchIntoFolder(accountId, drafts.getId(), headers, Long.MIN_VALUE);
    }
}

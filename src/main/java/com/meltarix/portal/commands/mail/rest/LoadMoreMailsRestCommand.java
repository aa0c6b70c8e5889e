/*
 * Resolves a folder, given by account and server id, to its local MailFolder row and hands it to
 * the MailSyncer to fetch the next older page. When asked, it then tells content observers that
 * the mail table changed. The account and provider client come from the caller, and the command
 * keeps no state beyond its arguments.
 */
package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * Loads the next older page of a server folder (by its server id) into its local folder.
 */
public class LoadMoreMailsRestCommand implements CompletableCommand {
    private final MailSyncer mailSyncer;
    private final Account account;
    private final FolderProviderClient folderProviderClient;
    private final long folderServerId;
    /**
     * When true, observers of the mail content URI are notified once loading has returned.
     */
    private final boolean notifyDeltaPush;

    public LoadMoreMailsRestCommand(MailSyncer mailSyncer, Account account, FolderProviderClient folderProviderClient,
                                    long folderServerId, boolean notifyDeltaPush) {
        this.mailSyncer = mailSyncer;
        this.account = account;
        this.folderProviderClient = folderProviderClient;
        this.folderServerId = folderServerId;
        this.notifyDeltaPush = notifyDeltaPush;
    }

    @Override
    public void doCommand() throws CommandException {
        // The server id is first mapped to the local id within this account, then that id to its
        // row.
        MailFolder folder = folderProviderClient.getMailFolder(folderProviderClient.getFolderIdByServerId(account.getId(), folderServerId));
        if (folder == null) {
            throw new CommandException("No folder " + folderServerId + " in account " + account.getUuid());
        }
        mailSyncer.loadMore(account, folder);
        if (notifyDeltaPush) {
            // The notification comes after loadMore returns, so observers re-query once the page
            // is stored. The null observer argument means no observer is left out.
            ComponentProvider.getApplicationComponent().getMailApplication().getContentResolver()
                    .notifyChange(com.meltarix.portal.android.database.MailProvider.getMailUri(
                            ComponentProvider.getApplicationComponent().getMailApplication()), null);
        }
    }
}

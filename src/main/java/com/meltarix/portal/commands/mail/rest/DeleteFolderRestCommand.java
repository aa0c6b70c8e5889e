/*
 * Looks up the account by its local id and resolves the local folder to its account id and server
 * id. It then asks the server to delete that server id, and only afterwards deletes the local
 * folder row. An unknown account raises AccountUnavailableException before the folder is looked
 * up.
 */
package com.meltarix.portal.commands.mail.rest;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

/**
 * Deletes a folder (local id) on the server, then its row with its mails; a failed server call
 * leaves the local folder.
 */
public class DeleteFolderRestCommand implements CompletableCommand {
    private final long accountId;
    private final long folderId;

    public DeleteFolderRestCommand(long accountId, long folderId) {
        this.accountId = accountId;
        this.folderId = folderId;
    }

    @Override
    public void doCommand() throws CommandException {
        // The account is resolved when the command runs, so an account removed since the command
        // was built is caught here.
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        if (account == null) {
            throw new AccountUnavailableException(String.valueOf(accountId));
        }
        FolderProviderClient folders = new FolderProviderClient(ComponentProvider.getApplicationComponent().getMailApplication());
        long[] ids = folders.getAccountAndServerId(folderId);
        // ids[0] is the folder's account id and ids[1] its server id. A folder that is missing or
        // belongs to another account stops the command before any request, so one account's
        // communicator never deletes another account's folder.
        if (ids == null || ids[0] != accountId) {
            throw new CommandException("No folder " + folderId + " in account " + accountId);
        }
        try {
            new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).deleteFolder(ids[1]);
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
        }
        folders.deleteFolder(folderId);
    }
}

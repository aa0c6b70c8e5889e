/*
 * Turns syncing of one folder on or off. The local folder id is resolved to its account and server
 * id, and the server is told the new state through the account's mail communicator. The folder
 * row's sync flag is then set to match. The server call comes first and the row update last.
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
 * Switches the sync of a folder (local id) on or off on the server, then in its row.
 */
public class UpdateFolderStateRestCommand implements CompletableCommand {
    private final FolderProviderClient folderProviderClient;
    private final long folderId;
    private final boolean syncState;

    public UpdateFolderStateRestCommand(FolderProviderClient folderProviderClient, long folderId, boolean syncState) {
        this.folderProviderClient = folderProviderClient;
        this.folderId = folderId;
        this.syncState = syncState;
    }

    @Override
    public void doCommand() throws CommandException {
        // The array holds the account id at index 0 and the folder's server id at index 1; null
        // ends the command as an unknown folder.
        long[] ids = folderProviderClient.getAccountAndServerId(folderId);
        if (ids == null) {
            throw new CommandException("No folder " + folderId);
        }
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(ids[0]);
        if (account == null) {
            throw new AccountUnavailableException(String.valueOf(ids[0]));
        }
        try {
            new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).setFolderSync(ids[1], syncState);
        } catch (RequestException e) {
            // A request failure goes to the shared handler; if that returns, the local row below
            // is still updated.
            NetworkCommandHelper.handleRequestException(e);
        }
        folderProviderClient.updateFolderSyncEnabled(folderId, syncState);
    }
}

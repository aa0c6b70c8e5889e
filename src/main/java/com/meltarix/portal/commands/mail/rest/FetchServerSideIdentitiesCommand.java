/*
 * Asks the account's mail communicator, found by UUID, for its identities, and checks that they
 * form a JSON list. It then stores them under the account's local id through
 * IdentitiesProviderClient.
 */
package com.meltarix.portal.commands.mail.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

/**
 * Replaces the account's stored identities with those the mail server keeps.
 */
public class FetchServerSideIdentitiesCommand implements CompletableCommand {
    private final Account account;

    public FetchServerSideIdentitiesCommand(Account account) {
        this.account = account;
    }

    @Override
    public void doCommand() throws CommandException {
        JsonNode identities;
        try {
            identities = new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getIdentities();
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
            // If the helper returns instead of throwing, the command ends here with nothing
            // stored.
            return;
        }
        // A null or non-array answer stops the command before storing, so the stored identities
        // are left as they were.
        if (identities == null || !identities.isArray()) {
            throw new CommandException("Identities are a JSON list");
        }
        // This uses the local id, while the request used the UUID.
        new IdentitiesProviderClient(ComponentProvider.getApplicationComponent().getMailApplication())
                .storeServerIdentities(account.getId(), identities);
    }
}

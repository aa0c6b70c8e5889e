/*
 * Parses the given identities text as JSON, refuses anything but a list, and hands the parsed list
 * to the account's mail communicator, which is found by the account's UUID. Parsing comes before
 * any request, so malformed input never reaches the server. A RequestException goes to
 * NetworkCommandHelper.
 */
package com.meltarix.portal.commands.mail.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.io.IOException;

/**
 * Replaces the account's sender identities on the server with the given JSON list; true once the
 * server took them.
 */
public class ChangeServerSideIdentitiesCommand implements Command<Boolean> {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Account account;
    private final String identitiesData;

    public ChangeServerSideIdentitiesCommand(Account account, String identitiesData) {
        this.account = account;
        this.identitiesData = identitiesData;
    }

    @Override
    public Boolean doCommand() throws CommandException {
        JsonNode identities;
        try {
            identities = JSON.readTree(identitiesData);
        } catch (IOException e) {
            throw new CommandException("Identities are no JSON", e);
        }
        // Empty text may parse to null or to a node that is no array, and both end here. So does a
        // JSON object such as {"a":1}.
        if (identities == null || !identities.isArray()) {
            throw new CommandException("Identities are a JSON list");
        }
        // The list is sent as the parsed node, not as the raw text.
        try {
            new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).changeIdentities(identities);
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
        }
        return true;
    }
}

/*
 * Reads the mailbox quota of a locally stored account from the mail server and turns its JSON into
 * a MailAccountQuota. A missing account, a quota without a numeric maxBytes, or a failed request
 * all end in an exception.
 */
package com.meltarix.portal.commands.mail.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.core.restmail.MailAccountQuota;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

/**
 * The account's mailbox quota as the mail server has it now.
 */
public class GetMailQuotaCommand implements Command<MailAccountQuota> {
    private final long accountId;

    public GetMailQuotaCommand(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public MailAccountQuota doCommand() throws CommandException {
        // This is the local account id; the server is addressed through the account's uuid
        // instead.
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        if (account == null) {
            throw new AccountUnavailableException(String.valueOf(accountId));
        }
        try {
            JsonNode quota = new MailCommunicatorProvider().getMailCommunicator(account.getUuid()).getQuota();
            // Only maxBytes is required: path() gives a missing node rather than null, so an
            // absent field fails this check.
            if (!quota.path("maxBytes").isNumber()) {
                throw new CommandException("Quota without its size: " + quota);
            }
            // An absent usedBytes reads as 0, and an absent maxMailSizeBytes becomes
            // Long.MAX_VALUE, so every mail size fits under it.
            return new MailAccountQuota(quota.path("usedBytes").asLong(), quota.path("maxBytes").asLong(),
                    quota.path("maxMailSizeBytes").asLong(Long.MAX_VALUE));
        } catch (RequestException e) {
            // The shared handler sees the failure first; if it returns, the failure still surfaces
            // as a CommandException carrying the cause.
            NetworkCommandHelper.handleRequestException(e);
            throw new CommandException("Quota not read", e);
        }
    }
}

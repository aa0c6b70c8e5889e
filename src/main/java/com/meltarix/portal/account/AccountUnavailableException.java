package com.meltarix.portal.account;

import com.meltarix.portal.android.lib.commands.CommandException;

/**
 * The account asked for is not (or no longer) in the account store.
 */
public class AccountUnavailableException extends CommandException {

    public AccountUnavailableException(String accountUuid) {
        super("No account " + accountUuid);
    }
}

package com.meltarix.portal.network;

import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator;
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator;
import com.meltarix.portal.account.Account;

/**
 * The PGP module's way to an account's public key directory and key service: both are reached
 * through the account's mail connection, with its service directory and tokens.
 */
public class PgpNetworkCommunicator implements PgpDirectoryCommunicator, PgpServiceCommunicator {
    private final MailCommunicator mailCommunicator;

    PgpNetworkCommunicator(MailCommunicator mailCommunicator) {
        this.mailCommunicator = mailCommunicator;
    }

    public Account getAccount() {
        return mailCommunicator.getAccount();
    }
}

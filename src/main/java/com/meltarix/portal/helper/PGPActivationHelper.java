package com.meltarix.portal.helper;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import timber.log.Timber;

/**
 * Whether the account may use PGP: its service directory (PAC) offers the PGP key service.
 */
public class PGPActivationHelper {

    /**
     * Updates the account's PGP state from its PAC: the kept one, or a fresh one when asked to
     * refresh. An account whose PAC cannot be had keeps its state.
     */
    public boolean checkIfPGPEnabled(Account account, boolean refreshPac) {
        try {
            MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());
            PacExposer pac = refreshPac ? communicator.requestPAC() : communicator.getPac();
            if (pac != null) {
                account.setPgpEnabled(pac.getPgpServiceUri() != null && !pac.getPgpServiceUri().isEmpty());
            }
        } catch (AccountUnavailableException e) {
            Timber.w(e, "PGP state of a removed account");
        }
        return account.isPgpEnabled();
    }
}

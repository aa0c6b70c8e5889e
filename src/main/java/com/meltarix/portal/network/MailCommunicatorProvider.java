/*
 * Builds a MailCommunicator for an account uuid, fetching the application and the account from the
 * application component anew on each call. An unknown uuid raises AccountUnavailableException
 * instead of returning a communicator.
 */
package com.meltarix.portal.network;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

public class MailCommunicatorProvider {

    @Inject
    public MailCommunicatorProvider() {
    }

    /**
     * The account is looked up on every call, so an account deleted meanwhile is refused.
     */
    public MailCommunicator getMailCommunicator(String accountUuid) throws AccountUnavailableException {
        MailApplication application = ComponentProvider.getApplicationComponent().getMailApplication();
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountUuid);
        // A null account means no stored account has this uuid, so no communicator is built from a
        // null account here.
        if (account == null) {
            throw new AccountUnavailableException(accountUuid);
        }
        return new MailCommunicator(account, application);
    }
}

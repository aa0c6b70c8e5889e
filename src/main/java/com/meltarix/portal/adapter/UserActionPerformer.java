package com.meltarix.portal.adapter;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.helper.AccountHelper;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * Carries out what the user asked for on the screens that reaches beyond one screen.
 */
public class UserActionPerformer {

    /**
     * Removes the account from the device: the modules hear of it first (the cloud storage wipes
     * its files), then AccountHelper removes its sign-in, mail and settings. Blocks on the network;
     * call it off the main thread.
     */
    public void removeAccount(long accountId) {
        MailApplication application = ComponentProvider.getApplicationComponent().getMailApplication();
        Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
        if (account == null) {
            return;
        }
        application.getHostApi().getModuleAccountEvents().deleteAccount(account.getUuid());
        AccountHelper.removeAccount(application, account);
    }
}

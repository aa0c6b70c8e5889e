package com.meltarix.portal.adapter;

import android.content.Context;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * Carries out what the user asked for on the screens that reaches beyond one screen.
 */
public class UserActionPerformer {

    /**
     * Removes the account from the device: the modules hear of it first (the cloud storage wipes
     * its files), then its sign-in is revoked and its mail, folders and settings are deleted.
     * Blocks on the network; call it off the main thread.
     */
    public void removeAccount(long accountId) {
        MailApplication application = ComponentProvider.getApplicationComponent().getMailApplication();
        Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
        Account account = preferences.getAccount(accountId);
        if (account == null) {
            return;
        }
        application.getHostApi().getModuleAccountEvents().deleteAccount(account.getUuid());
        new OAuth2LoginController(application).deleteRefreshToken(account);
        String[] id = {String.valueOf(accountId)};
        Context context = application;
        context.getContentResolver().delete(MailProvider.getFolderUri(context), "account_id = ?", id);
        context.getContentResolver().delete(MailProvider.getAccountUri(context), "_id = ?", id);
        preferences.deleteAccount(account);
    }
}

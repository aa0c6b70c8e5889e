package com.meltarix.portal.database.providers.clients;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

public class AccountProviderClient {

    @Inject
    public AccountProviderClient() {
    }

    /**
     * The account's row of the mail database (_id, uuid, name, description); empty when unknown.
     */
    public Cursor getAccount(long accountId) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        return context.getContentResolver().query(MailProvider.getAccountUri(context), new String[]{"_id", "uuid", "name", "description"},
                "_id = ?", new String[]{String.valueOf(accountId)}, null);
    }

    /**
     * Removes the account's row from the mail database, and its folders with their mails and
     * attachments, which the account row does not cascade to.
     */
    public void removeAccount(long accountId) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        ContentResolver resolver = context.getContentResolver();
        String[] id = {String.valueOf(accountId)};
        resolver.delete(MailProvider.getFolderUri(context), "account_id = ?", id);
        resolver.delete(MailProvider.getAccountUri(context), "_id = ?", id);
    }
}

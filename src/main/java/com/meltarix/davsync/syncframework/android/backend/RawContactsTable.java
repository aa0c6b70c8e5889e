package com.meltarix.davsync.syncframework.android.backend;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.provideroperations.Row;

import static java.lang.String.format;


/**
 * The raw contacts of an account.
 */
public final class RawContactsTable
{
    private final ContentProviderClient client;
    private final Account account;


    public RawContactsTable(ContentProviderClient client, Account account)
    {
        this.client = client;
        this.account = account;
    }


    /**
     * The raw contacts changed, added or deleted on the device since their last sync.
     */
    public Iterable<Row> changed()
    {
        return new RawContactsQuery(client, account, format("%s = 1 OR %s = 1", RawContacts.DIRTY, RawContacts.DELETED), null);
    }
}

/*
 * Derives a uri from a table uri by appending the caller-is-syncadapter flag and the account's
 * name and type as query parameters, the form the contacts contract uses for a sync adapter's
 * reads and writes. Parameters already on the uri are kept.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import android.accounts.Account;
import android.net.Uri;
import android.provider.ContactsContract;

import org.dmfs.jems.single.Single;


/**
 * The uri of a table as written by the sync adapter of an account.
 */
public final class SyncAdapterUri implements Single<Uri>
{
    private final Uri uri;
    private final Account account;


    public SyncAdapterUri(Uri uri, Account account)
    {
        this.uri = uri;
        this.account = account;
    }


    @Override
    public Uri value()
    {
        // Each call builds a new uri, and the given one stays unchanged.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }
}

/*
 * Updates the raw contacts of one account that match a selection, issued against the account's
 * sync adapter URI for RawContacts.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SyncAdapterUri;


/**
 * An update, as sync adapter, of the raw contacts of an account that match a selection.
 */
public final class LowLevelRawContactUpdate implements Operation
{
    private final Account account;
    private final String selection;
    private final String[] selectionArgs;
    private final ContentValues values;


    public LowLevelRawContactUpdate(Account account, String selection, String[] selectionArgs, ContentValues values)
    {
        this.account = account;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.values = values;
    }


    @Override
    public ContentProviderOperation contentOperation(int batchStart)
    {
        // The URI is built anew on every call from SyncAdapterUri with the account, and the work
        // is delegated to LowLevelRowUpdate. The batchStart value is passed on, but
        // LowLevelRowUpdate builds its update without using it.
        return new LowLevelRowUpdate(new SyncAdapterUri(RawContacts.CONTENT_URI, account).value(), selection, selectionArgs, values)
                .contentOperation(batchStart);
    }
}

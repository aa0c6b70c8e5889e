/*
 * Lazily queries the raw contacts of one account that match a selection, as sync adapter. Each
 * iteration runs the query again and yields rows ordered by _ID.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SyncAdapterTable;

import java.util.Iterator;


/**
 * The raw contacts of an account that match a selection, read (as sync adapter) when iterated.
 */
public final class RawContactsQuery implements Iterable<Row>
{
    /**
     * Besides the id and SOURCE_ID, the projection includes the DIRTY and DELETED flags and SYNC1
     * to SYNC3, so callers can read change flags and sync columns from every row. It has package
     * visibility.
     */
    final static String[] PROJECTION = {
            RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.DIRTY, RawContacts.DELETED, RawContacts.SYNC1, RawContacts.SYNC2,
            RawContacts.SYNC3 };

    private final SyncAdapterTable table;
    private final String selection;
    private final String[] selectionArgs;


    public RawContactsQuery(ContentProviderClient client, Account account, String selection, String[] selectionArgs)
    {
        // Built once and reused for every iteration, only the selection varies between instances.
        this.table = new SyncAdapterTable(client, account, RawContacts.CONTENT_URI, PROJECTION);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }


    @Override
    public Iterator<Row> iterator()
    {
        try
        {
            // A null selectionArgs is valid when the selection has no placeholders, as with the
            // dirty or deleted query.
            return table.query(selection, selectionArgs, RawContacts._ID).iterator();
        }
        catch (RemoteException e)
        {
            // iterator() cannot throw checked exceptions, so provider failures are rethrown
            // unchecked.
            throw new IllegalStateException("Can't read the raw contacts", e);
        }
    }
}

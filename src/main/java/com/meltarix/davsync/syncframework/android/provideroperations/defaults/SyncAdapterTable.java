/*
 * Reads rows of a provider table through a uri that carries the account's sync adapter parameters.
 * query copies every cursor row into ContentValues and wraps it in a TableRow built on that same
 * uri, so the delete and update operations of that row are also sent as the sync adapter. The rows
 * are held in memory and the cursor is closed before query returns.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.android.provideroperations.Row;

import java.util.ArrayList;
import java.util.List;


/**
 * A provider table of an account, read and written as its sync adapter.
 */
public final class SyncAdapterTable
{
    private final ContentProviderClient client;
    private final Uri uri;
    private final String[] projection;


    public SyncAdapterTable(ContentProviderClient client, Account account, Uri uri, String[] projection)
    {
        this.client = client;
        // The parameters are added once here, and every row that query builds shares this uri.
        this.uri = new SyncAdapterUri(uri, account).value();
        this.projection = projection;
    }


    /**
     * The rows that match the selection, read at once.
     */
    public Iterable<Row> query(String selection, String[] selectionArgs, String sortOrder) throws RemoteException
    {
        List<Row> rows = new ArrayList<>();
        try (Cursor cursor = client.query(uri, projection, selection, selectionArgs, sortOrder))
        {
            // ContentProviderClient.query can return null; this becomes a RemoteException, so the
            // caller does not get an empty list for a failed read.
            if (cursor == null)
            {
                throw new RemoteException("No cursor for " + uri);
            }
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                // Every projected column is copied; TableRow later reads _ID from these values to
                // address the row.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(new TableRow(uri, values));
            }
        }
        return rows;
    }
}

/*
 * Reads the data rows of one raw contact from the contacts provider into a list of ContentValues.
 * Each row carries only the columns in the projection.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;


/**
 * The data rows of the contacts provider.
 */
public final class DataTable
{
    /**
     * Only _ID, MIMETYPE and DATA1 are read, so each returned ContentValues holds just these three
     * keys.
     */
    private final static String[] PROJECTION = {
            ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 };

    private final ContentProviderClient client;


    public DataTable(ContentProviderClient client)
    {
        this.client = client;
    }


    /**
     * The data rows of a raw contact (_ID, MIMETYPE and DATA1).
     */
    public List<ContentValues> rows(long rawContactId) throws RemoteException
    {
        List<ContentValues> rows = new ArrayList<>();
        // The raw contact id is passed as a bound argument, and sorting by _ID keeps the list
        // order stable between reads.
        try (Cursor cursor = client.query(ContactsContract.Data.CONTENT_URI, PROJECTION, ContactsContract.Data.RAW_CONTACT_ID + " = ?",
                new String[] { String.valueOf(rawContactId) }, ContactsContract.Data._ID))
        {
            // A null cursor becomes a RemoteException, so callers see a single failure type. The
            // try-with-resources closes a non-null cursor on every exit.
            if (cursor == null)
            {
                throw new RemoteException("No cursor for the data of raw contact " + rawContactId);
            }
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                // Copies every projected column of the current row. A raw contact without data
                // rows yields an empty list.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        }
        return rows;
    }
}

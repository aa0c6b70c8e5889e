/*
 * Turns a row read from a table into delete and update operations on that single row, addressed by
 * the row's _ID appended to the table path, with the table's query parameters kept. Neither
 * operation uses the batch start, because neither makes a back reference.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;


/**
 * A {@link Row} of a table, written through the table's uri (with its parameters) and the row's _ID.
 */
public final class TableRow implements Row
{
    private final Uri tableUri;
    private final ContentValues values;


    public TableRow(Uri tableUri, ContentValues values)
    {
        this.tableUri = tableUri;
        this.values = values;
    }


    @Override
    public ContentValues values()
    {
        return values;
    }


    @Override
    public Operation delete()
    {
        // The row uri is built when the queue asks for the provider operation, not when delete is
        // called.
        return batchStart -> ContentProviderOperation.newDelete(rowUri()).build();
    }


    @Override
    public Operation withValues(ContentValues newValues)
    {
        return batchStart -> ContentProviderOperation.newUpdate(rowUri()).withValues(newValues).build();
    }


    private Uri rowUri()
    {
        Uri.Builder builder = ContentUris.withAppendedId(tableUri.buildUpon().clearQuery().build(), values.getAsLong(BaseColumns._ID)).buildUpon();
        for (String name : tableUri.getQueryParameterNames())
        {
            builder.appendQueryParameter(name, tableUri.getQueryParameter(name));
        }
        return builder.build();
    }
}

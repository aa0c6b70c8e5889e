package com.meltarix.davsync.syncframework.android.backend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;


/**
 * An update of the rows of a table that match a selection, written as given (not as sync adapter unless the uri says so).
 */
public final class LowLevelRowUpdate implements Operation
{
    private final Uri uri;
    private final String selection;
    private final String[] selectionArgs;
    private final ContentValues values;


    public LowLevelRowUpdate(Uri uri, String selection, String[] selectionArgs, ContentValues values)
    {
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.values = values;
    }


    @Override
    public ContentProviderOperation contentOperation(int batchStart)
    {
        return ContentProviderOperation.newUpdate(uri).withSelection(selection, selectionArgs).withValues(values).build();
    }
}

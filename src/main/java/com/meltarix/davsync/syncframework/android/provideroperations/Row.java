package com.meltarix.davsync.syncframework.android.provideroperations;

import android.content.ContentValues;


/**
 * A row read from a provider table, with the operations that write it.
 */
public interface Row
{
    ContentValues values();

    Operation delete();

    Operation withValues(ContentValues values);
}

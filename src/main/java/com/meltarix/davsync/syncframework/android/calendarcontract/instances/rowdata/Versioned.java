/*
 * Writes an event row's version string into SYNC_DATA1 of any insert or update passed through it.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The version (ETag) of an event row, in SYNC_DATA1.
 */
public final class Versioned implements RowData<CalendarContract.Events>
{
    private final String version;


    public Versioned(String version)
    {
        this.version = version;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        // A null version is put as a null value, clearing SYNC_DATA1 on an update.
        return builder.withValue(CalendarContract.Events.SYNC_DATA1, version);
    }
}

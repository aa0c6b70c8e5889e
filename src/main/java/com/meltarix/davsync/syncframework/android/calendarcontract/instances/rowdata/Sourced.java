/*
 * Stores the id of the event resource an instance row was taken from in the SYNC_DATA2 column of
 * an event row, written exactly as given.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The event (the resource path) an instance row belongs to, in SYNC_DATA2.
 */
public final class Sourced implements RowData<CalendarContract.Events>
{
    private final String eventId;


    public Sourced(String eventId)
    {
        this.eventId = eventId;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        // A null event id puts a null value, which clears SYNC_DATA2 on an update.
        return builder.withValue(CalendarContract.Events.SYNC_DATA2, eventId);
    }
}

/*
 * Writes a calendar's version string into the CAL_SYNC1 column of any calendar row insert or
 * update that is passed through this row data.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendars.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The version (CTag) of a calendar, in CAL_SYNC1.
 */
public final class Versioned implements RowData<CalendarContract.Calendars>
{
    private final String version;


    public Versioned(String version)
    {
        this.version = version;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        // A null version is put as a null value, so the column is cleared rather than left as it
        // was.
        return builder.withValue(CalendarContract.Calendars.CAL_SYNC1, version);
    }
}

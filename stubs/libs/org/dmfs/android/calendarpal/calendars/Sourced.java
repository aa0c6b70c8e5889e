// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.calendars;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


public final class Sourced implements RowData<CalendarContract.Calendars>
{
    private final String syncId;


    public Sourced(String syncId)
    {
        this.syncId = syncId;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        return builder.withValue(CalendarContract.Calendars._SYNC_ID, syncId);
    }
}

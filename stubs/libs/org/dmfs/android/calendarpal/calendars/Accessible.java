// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.calendars;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


public final class Accessible implements RowData<CalendarContract.Calendars>
{
    private final int accessLevel;


    public Accessible(int accessLevel)
    {
        this.accessLevel = accessLevel;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        return builder.withValue(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
    }
}

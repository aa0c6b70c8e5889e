// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.tables;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.tables.BaseTable;


public final class Calendars implements Table<CalendarContract.Calendars>
{
    private final Table<CalendarContract.Calendars> delegate = new BaseTable<>(CalendarContract.Calendars.CONTENT_URI);


    @Override
    public ContentProviderOperation.Builder insertOperation(UriParams uriParams)
    {
        return delegate.insertOperation(uriParams);
    }


    @Override
    public ContentProviderOperation.Builder updateOperation(UriParams uriParams)
    {
        return delegate.updateOperation(uriParams);
    }


    @Override
    public ContentProviderOperation.Builder deleteOperation(UriParams uriParams)
    {
        return delegate.deleteOperation(uriParams);
    }
}

// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.views;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.views.BaseView;
import org.dmfs.jems.optional.Optional;


public final class Calendars implements View<CalendarContract.Calendars>
{
    private final View<CalendarContract.Calendars> delegate;


    public Calendars(ContentProviderClient client)
    {
        this.delegate = new BaseView<>(client, CalendarContract.Calendars.CONTENT_URI);
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super CalendarContract.Calendars> projection, Predicate<? super CalendarContract.Calendars> predicate,
                       Optional<String> sorting) throws RemoteException
    {
        return delegate.rows(uriParams, projection, predicate, sorting);
    }


    @Override
    public Table<CalendarContract.Calendars> table()
    {
        return new org.dmfs.android.calendarpal.tables.Calendars();
    }
}

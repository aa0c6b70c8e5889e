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


public final class Events implements View<CalendarContract.Events>
{
    private final View<CalendarContract.Events> delegate;


    public Events(ContentProviderClient client)
    {
        this.delegate = new BaseView<>(client, CalendarContract.Events.CONTENT_URI);
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super CalendarContract.Events> projection, Predicate<? super CalendarContract.Events> predicate,
                       Optional<String> sorting) throws RemoteException
    {
        return delegate.rows(uriParams, projection, predicate, sorting);
    }


    @Override
    public Table<CalendarContract.Events> table()
    {
        return new org.dmfs.android.calendarpal.tables.Events();
    }
}

// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.views;

import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.ReferringTo;
import org.dmfs.jems.optional.Optional;


/**
 * The events of one calendar.
 */
public final class CalendarScoped implements View<CalendarContract.Events>
{
    private final RowSnapshot<CalendarContract.Calendars> calendar;
    private final View<CalendarContract.Events> delegate;


    public CalendarScoped(RowSnapshot<CalendarContract.Calendars> calendar, View<CalendarContract.Events> delegate)
    {
        this.calendar = calendar;
        this.delegate = delegate;
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super CalendarContract.Events> projection, Predicate<? super CalendarContract.Events> predicate,
                       Optional<String> sorting) throws RemoteException
    {
        return delegate.rows(uriParams, projection,
                new AllOf<CalendarContract.Events>(predicate, new ReferringTo<>(CalendarContract.Events.CALENDAR_ID, calendar)), sorting);
    }


    @Override
    public Table<CalendarContract.Events> table()
    {
        return delegate.table();
    }
}

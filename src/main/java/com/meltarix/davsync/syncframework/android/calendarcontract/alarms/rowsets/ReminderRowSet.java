/*
 * Lists the reminders belonging to one event by querying the factory's reminders view. It hands
 * all row set behaviour to that single query.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowsets;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.projections.ReminderProjection;

import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.predicates.ReferringTo;
import org.dmfs.android.contentpal.rowsets.DelegatingRowSet;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;

public final class ReminderRowSet extends DelegatingRowSet<CalendarContract.Reminders>
{
    public ReminderRowSet(SyncViewFactory viewFactory, Projection<CalendarContract.Reminders> projection, RowSnapshot<CalendarContract.Events> eventSnapshot)
    {
        // ReferringTo on EVENT_ID limits the query to reminder rows whose event id points at the
        // given event snapshot. The caller's projection decides which reminder columns each row
        // carries.
        super(new QueryRowSet<CalendarContract.Reminders>(viewFactory.reminders(), projection, new ReferringTo<>(CalendarContract.Reminders.EVENT_ID, eventSnapshot)));
    }

    public ReminderRowSet(SyncViewFactory viewFactory, RowSnapshot<CalendarContract.Events> eventSnapshot)
    {
        // Callers that give no projection get ReminderProjection.
        this (viewFactory, new ReminderProjection(), eventSnapshot);
    }
}

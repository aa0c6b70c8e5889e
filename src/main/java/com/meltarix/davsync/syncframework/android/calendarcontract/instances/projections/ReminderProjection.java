/*
 * Projection for reminder rows that selects only their row id, reminder method and minutes,
 * delegating to a MultiProjection of those three columns.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.projections;

import android.provider.CalendarContract;

import org.dmfs.android.contentpal.projections.DelegatingProjection;
import org.dmfs.android.contentpal.projections.MultiProjection;


public final class ReminderProjection extends DelegatingProjection<CalendarContract.Reminders>
{
    public ReminderProjection()
    {
        super(new MultiProjection<>(CalendarContract.Reminders._ID, CalendarContract.Reminders.METHOD, CalendarContract.Reminders.MINUTES));
    }
}

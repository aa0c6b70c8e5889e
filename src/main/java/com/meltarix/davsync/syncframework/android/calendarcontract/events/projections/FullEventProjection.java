/*
 * Bundles the event table columns needed to read a full event row into one projection: row and
 * sync identifiers, links to an original event, time zones and timing, recurrence rules, dirty and
 * deleted flags, status, access and availability, and the first three sync data columns.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events.projections;

import android.provider.CalendarContract.Events;

import org.dmfs.android.contentpal.projections.DelegatingProjection;
import org.dmfs.android.contentpal.projections.MultiProjection;

public final class FullEventProjection extends DelegatingProjection<Events>
{
    public FullEventProjection()
    {
        // MultiProjection joins the listed column names and the delegating base exposes them as
        // this projection. Adding or removing a column here changes what every query using this
        // projection returns.
        super(new MultiProjection<>(
            Events._ID,
            Events._SYNC_ID,
            Events.UID_2445,
            Events.ORIGINAL_ALL_DAY,
            Events.ORIGINAL_SYNC_ID,
            Events.EVENT_TIMEZONE,
            Events.EVENT_END_TIMEZONE,
            Events.ALL_DAY,
            Events.TITLE,
            Events.DESCRIPTION,
            Events.EVENT_LOCATION,
            Events.LAST_SYNCED,
            Events.DTSTART,
            Events.DTEND,
            Events.DURATION,
            Events.RRULE,
            Events.RDATE,
            Events.EXDATE,
            Events.EXRULE,
            Events.DIRTY,
            Events.DELETED,
            Events.ORIGINAL_ID,
            Events.ORIGINAL_INSTANCE_TIME,
            Events.STATUS,
            Events.ACCESS_LEVEL,
            Events.AVAILABILITY,
            Events.SYNC_DATA1,
            Events.SYNC_DATA2,
            Events.SYNC_DATA3));
    }
}

/*
 * Writes the timing of an instance into an event row: start, all-day flag, time zone, end or
 * duration, recurrence rule and the RDATE and EXDATE lists. The values are read from the
 * InstantData inside the lambda, so each call to updatedBuilder uses what the data returns at that
 * time.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;

import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.android.contentpal.rowdata.DelegatingRowData;
import org.dmfs.rfc5545.DateTime;

import java.util.ArrayList;
import java.util.List;


/**
 * Start, length and recurrence of an instance. Recurring instances get a DURATION, others a DTEND.
 */
public final class InstantRowData extends DelegatingRowData<Events>
{
    public InstantRowData(InstantData data)
    {
        super((TransactionContext transactionContext, ContentProviderOperation.Builder builder) ->
        {
            DateTime start = data.dtStart();
            // An instance counts as recurring when it has an RRULE or at least one RDATE. EXDATEs
            // alone do not make it recurring.
            boolean recurring = data.rRule().isPresent() || data.rDates().iterator().hasNext();
            long durationMillis = data.duration().toMillis();
            // Exactly one of DTEND and DURATION gets a value, and the other is set to null.
            // Example: for a 90 minute instance the duration is 5400000 ms. A recurring one gets
            // DURATION "P5400S". A single one starting at 1000000 gets DTEND 6400000. Seconds come
            // from integer division, so 1500 ms becomes "P1S". All-day starts and starts without a
            // zone are stored with EVENT_TIMEZONE "UTC".
            return builder
                    .withValue(Events.DTSTART, start.getTimestamp())
                    .withValue(Events.ALL_DAY, start.isAllDay() ? 1 : 0)
                    .withValue(Events.EVENT_TIMEZONE, start.isAllDay() || start.getTimeZone() == null ? "UTC" : start.getTimeZone().getID())
                    .withValue(Events.DTEND, recurring ? null : start.getTimestamp() + durationMillis)
                    .withValue(Events.DURATION, recurring ? "P" + durationMillis / 1000 + "S" : null)
                    .withValue(Events.RRULE, data.rRule().isPresent() ? data.rRule().value().toString() : null)
                    .withValue(Events.RDATE, dates(data.rDates()))
                    .withValue(Events.EXDATE, dates(data.exDates()));
        });
    }


    /**
     * Joins the dates with commas in iteration order. It returns null for no dates, so the column
     * is cleared instead of holding an empty string.
     */
    private static String dates(Iterable<DateTime> dates)
    {
        List<String> result = new ArrayList<>();
        for (DateTime date : dates)
        {
            // All-day dates are kept as they are. Timed dates are shifted to UTC before
            // formatting, so every entry in the list uses the same zone.
            result.add(date.isAllDay() ? date.toString() : date.shiftTimeZone(DateTime.UTC).toString());
        }
        return result.isEmpty() ? null : String.join(",", result);
    }
}

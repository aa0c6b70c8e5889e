/*
 * Reads a DateTime from a calendar row column that holds epoch milliseconds, picking all-day or
 * zoned form by the row's allDay flag.
 */
package com.meltarix.davsync.syncframework.defaults;

import java.util.NoSuchElementException;
import java.util.TimeZone;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.Single;
import org.dmfs.rfc5545.DateTime;

public final class DateTimeRowValue implements Single<DateTime>
{
    private final RowSnapshot<?> row;
    private final String field;


    public DateTimeRowValue(RowSnapshot<?> row, String field)
    {
        this.row = row;
        this.field = field;
    }


    @Override
    public DateTime value() throws NoSuchElementException
    {
        // Only the exact string "1" counts as all-day; a missing allDay column throws
        // NoSuchElementException, as a missing field or eventTimezone column does below.
        if ("1".equals(row.values().data("allDay", s -> s).value()))
        {
            // The time zone is null here, so the millis become a floating date and the zone column
            // is ignored.
            return new DateTime(null, (Long) row.values().data(field, Long::parseLong).value()).toAllDay();
        }
        return new DateTime((TimeZone) row.values().data("eventTimezone", TimeZone::getTimeZone).value(), (Long) row.values().data(field, Long::parseLong).value());
    }
}

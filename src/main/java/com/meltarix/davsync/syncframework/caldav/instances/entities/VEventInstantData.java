/*
 * Reads the timing of a VEvent and converts biweekly values into rfc5545 DateTime, Duration and
 * RecurrenceRule objects. Every date goes through dateTime, which returns an all-day date, a UTC
 * time or a zoned time depending on whether the value has a time and whether its property has a
 * timezone assignment. Without TimezoneInfo every timed value becomes UTC. Nothing is cached, so
 * each call reads the event again. A missing DTSTART or an unparsable RRULE throws SyncError.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.ICalVersion;
import biweekly.component.VEvent;
import biweekly.io.TimezoneAssignment;
import biweekly.io.TimezoneInfo;
import biweekly.io.WriteContext;
import biweekly.io.scribe.property.RecurrenceRuleScribe;
import biweekly.property.ExceptionDates;
import biweekly.property.ICalProperty;
import biweekly.property.RecurrenceDates;
import biweekly.util.DateTimeComponents;
import biweekly.util.ICalDate;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.exceptions.SyncError;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;


/**
 * Start, duration and recurrence of a {@link VEvent}. Times keep the zone of their TZID (resolved through the calendar's
 * {@link TimezoneInfo}), all-day dates have none.
 */
public final class VEventInstantData implements InstantData
{
    /**
     * Absent when the calendar's zones are unknown; then timed values are read as UTC.
     */
    private final Optional<TimezoneInfo> timezoneInfo;
    private final VEvent event;


    public VEventInstantData(Optional<TimezoneInfo> timezoneInfo, VEvent event)
    {
        this.timezoneInfo = timezoneInfo;
        this.event = event;
    }


    @Override
    public DateTime dtStart()
    {
        if (event.getDateStart() == null)
        {
            // The UID becomes the message of the cause, so the failing event can be identified.
            throw new SyncError("Event without DTSTART", new IllegalArgumentException(String.valueOf(event.getUid())));
        }
        return dateTime(event.getDateStart(), event.getDateStart().getValue());
    }


    @Override
    public Duration duration()
    {
        // DURATION takes precedence over DTEND when the event has both.
        if (event.getDuration() != null)
        {
            return Duration.parse(event.getDuration().getValue().toString());
        }
        DateTime start = dtStart();
        if (event.getDateEnd() != null)
        {
            // Example: an all-day event from 1 to 3 March gives 172800000 ms, which is 2 days;
            // rounding keeps a 23 h or 25 h span across a DST change at 1 day. A timed span of
            // 5400000 ms becomes 5400 seconds.
            long millis = event.getDateEnd().getValue().getTime() - event.getDateStart().getValue().getTime();
            return start.isAllDay()
                    ? new Duration(1, (int) Math.round(millis / 86400000d), 0)
                    : new Duration(1, 0, (int) (millis / 1000));
        }
        // RFC 5545 3.6.1: without DTEND and DURATION a date event lasts one day, a date-time event no time
        return start.isAllDay() ? new Duration(1, 1, 0) : new Duration(1, 0, 0);
    }


    @Override
    public Optional<RecurrenceRule> rRule()
    {
        if (event.getRecurrenceRule() == null)
        {
            return Absent.absent();
        }
        try
        {
            // The RRULE is written back to its RFC 5545 text by biweekly and parsed again by the
            // rfc5545 library; an empty TimezoneInfo stands in when none is present.
            return new Present<>(new RecurrenceRule(
                    new RecurrenceRuleScribe().writeText(event.getRecurrenceRule(),
                            new WriteContext(ICalVersion.V2_0, timezoneInfo.isPresent() ? timezoneInfo.value() : new TimezoneInfo(), null))));
        }
        catch (InvalidRecurrenceRuleException e)
        {
            throw new SyncError("can't parse RRULE", e);
        }
    }


    @Override
    public Iterable<DateTime> exDates()
    {
        List<DateTime> result = new ArrayList<>();
        // Several EXDATE properties are flattened into one list, each value converted with the
        // TZID of its own property; an event without EXDATE gives an empty list.
        for (ExceptionDates exceptionDates : event.getExceptionDates())
        {
            for (ICalDate date : exceptionDates.getValues())
            {
                result.add(dateTime(exceptionDates, date));
            }
        }
        return result;
    }


    @Override
    public Iterable<DateTime> rDates()
    {
        List<DateTime> result = new ArrayList<>();
        // Flattened the same way as exDates, with each RDATE property's zone.
        for (RecurrenceDates recurrenceDates : event.getRecurrenceDates())
        {
            for (ICalDate date : recurrenceDates.getDates())
            {
                result.add(dateTime(recurrenceDates, date));
            }
        }
        return result;
    }


    @Override
    public Id<InstantData> id()
    {
        return ID;
    }


    /**
     * Converts one date of the given property, whose TZID selects the zone.
     */
    private DateTime dateTime(ICalProperty property, ICalDate date)
    {
        if (!date.hasTime())
        {
            // Raw components, where present, keep the day as written in the file; biweekly months
            // run from 1, DateTime months from 0, so 2024-03-05 becomes DateTime(2024, 2, 5).
            DateTimeComponents day = date.getRawComponents() != null ? date.getRawComponents() : new DateTimeComponents(date);
            return new DateTime(day.getYear(), day.getMonth() - 1, day.getDate());
        }
        TimezoneAssignment assignment = timezoneInfo.isPresent() ? timezoneInfo.value().getTimezone(property) : null;
        // A value without a zone assignment, or one written in UTC, is returned as a UTC time.
        if (assignment == null || date.getRawComponents() != null && date.getRawComponents().isUtc())
        {
            return new DateTime(DateTime.UTC, date.getTime());
        }
        // a zone of a VTIMEZONE with an Olson id is used by that id, so the device knows it by name
        TimeZone zone = assignment.getTimeZone();
        // TimeZone.getTimeZone returns GMT for an unknown id, so the ids match only where the
        // platform knows the zone; otherwise the zone built from the VTIMEZONE is kept.
        TimeZone known = TimeZone.getTimeZone(zone.getID());
        return new DateTime(known.getID().equals(zone.getID()) ? known : zone, date.getTime());
    }
}

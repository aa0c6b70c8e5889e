/*
 * Rewrites the timing of an event from instant data, replacing its DTSTART, DTEND, DURATION,
 * RRULE, EXDATE and RDATE. Values are converted through their text form or through date, which
 * gives biweekly all-day dates or UTC timestamps. An existing RECURRENCE-ID keeps its instant but
 * is re-typed to match the new start.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalDataType;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.ParseContext;
import biweekly.io.scribe.property.RecurrenceRuleScribe;
import biweekly.parameter.ICalParameters;
import biweekly.property.DateStart;
import biweekly.property.ExceptionDates;
import biweekly.property.RecurrenceDates;
import biweekly.property.RecurrenceId;
import biweekly.util.DateTimeComponents;
import biweekly.util.ICalDate;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;

import org.dmfs.jems.procedure.BiProcedure;
import org.dmfs.rfc5545.DateTime;

import java.util.Date;


/**
 * Writes start, duration and recurrence into an event: DTSTART, DURATION (DTEND is dropped), RRULE, EXDATE and RDATE. Times are
 * written in UTC, all-day values as dates. A RECURRENCE-ID takes the value type of the start.
 */
public final class PutInstantData implements BiProcedure<ICalendar, VEvent>
{
    private final InstantData instantData;


    public PutInstantData(InstantData instantData)
    {
        this.instantData = instantData;
    }


    @Override
    public void process(ICalendar destination, VEvent event)
    {
        DateTime start = instantData.dtStart();
        event.setDateStart(new DateStart(date(start)));
        // DTEND is removed because the end is written as DURATION, and an event must not carry
        // both.
        event.setDateEnd((biweekly.property.DateEnd) null);
        // The duration crosses libraries as text, for example "P1D" or "PT1H30M".
        event.setDuration(biweekly.util.Duration.parse(instantData.duration().toString()));
        ParseContext context = new ParseContext();
        context.setVersion(ICalVersion.V2_0);
        // The RRULE likewise crosses as text; an absent rule sets null, removing the property.
        event.setRecurrenceRule(instantData.rRule().isPresent()
                ? new RecurrenceRuleScribe().parseText(instantData.rRule().value().toString(), ICalDataType.RECUR, new ICalParameters(), context)
                : null);
        // Old EXDATE properties are always dropped, then all new values go into a single property;
        // no values leave the event without EXDATE.
        event.getExceptionDates().clear();
        if (instantData.exDates().iterator().hasNext())
        {
            ExceptionDates exceptionDates = new ExceptionDates();
            for (DateTime exDate : instantData.exDates())
            {
                exceptionDates.getValues().add(date(exDate));
            }
            event.addExceptionDates(exceptionDates);
        }
        // RDATE is rewritten the same way, as one property or none.
        event.getRecurrenceDates().clear();
        if (instantData.rDates().iterator().hasNext())
        {
            RecurrenceDates recurrenceDates = new RecurrenceDates();
            for (DateTime rDate : instantData.rDates())
            {
                recurrenceDates.getDates().add(date(rDate));
            }
            event.addRecurrenceDates(recurrenceDates);
        }
        if (event.getRecurrenceId() != null)
        {
            // The same instant becomes a date when the start is all-day and a date-time otherwise,
            // so RECURRENCE-ID and DTSTART share a value type.
            event.setRecurrenceId(new RecurrenceId(new ICalDate(event.getRecurrenceId().getValue(), !start.isAllDay())));
        }
    }


    private static ICalDate date(DateTime dateTime)
    {
        if (dateTime.isAllDay())
        {
            // DateTime months start at 0 and biweekly months at 1, hence the +1; false marks a
            // date without time.
            return new ICalDate(new DateTimeComponents(dateTime.getYear(), dateTime.getMonth() + 1, dateTime.getDayOfMonth()), false);
        }
        // The timestamp is an absolute instant, so the value is written as UTC without TZID.
        return new ICalDate(new Date(dateTime.getTimestamp()), true);
    }
}

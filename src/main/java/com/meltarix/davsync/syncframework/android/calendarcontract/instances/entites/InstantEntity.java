/*
 * Reads the timing of an event row: start, duration, recurrence rule, exception dates and extra
 * dates. Nothing is cached; each call reads the snapshot again.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.defaults.DateTimeRowValue;
import com.meltarix.davsync.syncframework.exceptions.SyncError;
import com.meltarix.davsync.syncframework.model.Id;

import java.util.regex.Pattern;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.iterables.Split;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.single.combined.Backed;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public final class InstantEntity implements InstantData {

    private final RowSnapshot<Events> eventRowSnapshot;
    /**
     * Matches a seconds-only duration without the "T" time marker, such as "P3600S", which
     * parseDuration must rewrite before parsing.
     */
    private final static Pattern ANDROID_DURATION_PATTERN = Pattern.compile("P\\d+S");


    public InstantEntity(RowSnapshot<Events> rowSnapshot) {
        eventRowSnapshot = rowSnapshot;
    }


    @Override
    public DateTime dtStart() {
        return new DateTimeRowValue(eventRowSnapshot, Events.DTSTART).value();
    }


    @Override
    public Duration duration() {
        // If the DURATION column is present it is parsed; the fallback supplier runs only when it
        // is absent, and derives the duration from DTEND minus DTSTART in whole seconds. Example:
        // a start at 10:00 and an end at 11:30 differ by 5,400,000 ms, which becomes Duration(1,
        // 0, 5400), i.e. positive, zero days, 5400 seconds.
        return new Backed<>(
                new Mapped<>(
                        InstantEntity::parseDuration,
                        eventRowSnapshot.values().data(Events.DURATION, duration -> duration)),
                () ->
                        new Duration(1, 0, (int) ((new DateTimeRowValue(eventRowSnapshot, Events.DTEND).value()
                                .getTimestamp() - dtStart().getTimestamp()) / 1000))).value();
    }


    @Override
    public Optional<RecurrenceRule> rRule() {
        // The optional is empty when the RRULE column is absent; a value that cannot be parsed
        // surfaces as SyncError instead of the checked InvalidRecurrenceRuleException.
        return new Mapped<>(
                s -> {
                    try {
                        return new RecurrenceRule(s);
                    }
                    catch (InvalidRecurrenceRuleException e) {
                        throw new SyncError("can't parse RRULE ", e);
                    }
                },
                eventRowSnapshot.values().data(Events.RRULE, rrule -> rrule));
    }


    @Override
    public Iterable<DateTime> exDates() {
        return parseDates(Events.EXDATE);
    }


    @Override
    public Iterable<DateTime> rDates() {
        return parseDates(Events.RDATE);
    }


    @Override
    public Id<InstantData> id() {
        return InstantData.ID;
    }


    /**
     * Splits the column on commas and drops empty pieces, so an absent column, "" or a trailing
     * comma yields no dates; "x,,y," gives two values. Each value is parsed in the event's
     * timezone, or with a null timezone when EVENT_TIMEZONE is absent.
     */
    private Iterable<DateTime> parseDates(String column) {

        Optional<String> timezone = eventRowSnapshot.values().data(Events.EVENT_TIMEZONE, date -> date);
        return new org.dmfs.jems.iterable.decorators.Mapped<>(
                value -> DateTime.parse(timezone.isPresent() ? timezone.value() : null, value.toString()),
                new Sieved<>(character -> character.length() > 0,
                        new Split(new Backed<>(eventRowSnapshot.values().data(column, eDates -> eDates), "").value(),
                                ',')));
    }


    /**
     * Example: "P3600S" matches and becomes "PT3600S"; "PT1H" or "P1D" does not match and is
     * parsed unchanged.
     */
    private static Duration parseDuration(String androidDuration) { // accepts "P<n>S" as well as regular durations
        return Duration.parse(ANDROID_DURATION_PATTERN.matcher(androidDuration).matches() ?
                "PT" + androidDuration.substring(1) : androidDuration);
    }
}

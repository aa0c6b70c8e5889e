/*
 * Describes when an instance happens and how its Type decides whether two timings match. Each
 * instance has one such entity under a fixed id. valuesEqual compares the start as epoch millis
 * plus the all-day flag, the duration in millis, the recurrence rule as text, and the exception
 * and extra dates as sets of timestamps.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.single.combined.Backed;
import org.dmfs.jems.single.elementary.Collected;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;

import java.util.HashSet;


/**
 * When an instance takes place: its start, duration and recurrence.
 */
public interface InstantData extends Entity<InstantData>
{
    Type<InstantData> TYPE = new Type<InstantData>()
    {
        @Override
        public Id<InstantData> idOf(InstantData item)
        {
            return ID;
        }


        @Override
        public boolean valuesEqual(InstantData itemA, InstantData itemB)
        {
            // Comparing timestamps ignores how a start is written, so two starts at the same
            // instant count as equal.
            return itemA.dtStart().getTimestamp() == itemB.dtStart().getTimestamp()
                    && itemA.dtStart().isAllDay() == itemB.dtStart().isAllDay()
                    && itemA.duration().toMillis() == itemB.duration().toMillis()
                    && rule(itemA.rRule()).equals(rule(itemB.rRule()))
                    && times(itemA.exDates()).equals(times(itemB.exDates()))
                    && times(itemA.rDates()).equals(times(itemB.rDates()));
        }


        // An absent rule maps to one fallback, so two absent rules match. A present rule is
        // compared by its toString text.
        private String rule(Optional<?> rRule)
        {
            return new Backed<>(new org.dmfs.jems.optional.decorators.Mapped<>(Object::toString, rRule), "").value();
        }


        private HashSet<Long> times(Iterable<DateTime> dates)
        {
            // Sets drop order and duplicates: the dates [t1, t2, t1] and [t2, t1] both give {t1,
            // t2} and compare equal.
            return new Collected<>(HashSet::new, new Mapped<>(DateTime::getTimestamp, dates)).value();
        }


        @Override
        public String toString()
        {
            return "InstantData:";
        }
    };

    Id<InstantData> ID = new TypeId<>(TYPE);

    DateTime dtStart();

    Duration duration();

    Optional<org.dmfs.rfc5545.recur.RecurrenceRule> rRule();

    Iterable<DateTime> exDates();

    Iterable<DateTime> rDates();
}

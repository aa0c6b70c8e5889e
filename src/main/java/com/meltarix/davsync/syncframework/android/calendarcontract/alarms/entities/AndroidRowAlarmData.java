/*
 * Adapts one reminders row snapshot to the AlarmData contract. The action comes from the method
 * column, parsed as an integer and classified by METHOD_TO_ACTION. The minutes come from the
 * minutes column. Both accessors read the snapshot again on every call and fall back to a default
 * when the column has no value, so the object holds no derived state.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.defaults.Case;
import com.meltarix.davsync.syncframework.defaults.Default;
import com.meltarix.davsync.syncframework.defaults.Switch;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.predicate.composite.AnyOf;
import org.dmfs.jems.predicate.elementary.Equals;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidRowAlarmData implements AlarmData
{

    /**
     * A {@link Function} that maps the `method` row value into an {@link Action} value.
     */
    public final static Function<Integer, Action> METHOD_TO_ACTION = new Switch<>(
        new Case<>(new AnyOf<>(CalendarContract.Reminders.METHOD_DEFAULT, CalendarContract.Reminders.METHOD_ALERT), Action.ALERT),
        new Case<>(new Equals<>(CalendarContract.Reminders.METHOD_EMAIL), Action.EMAIL),
        new Default<>(Action.UNSUPPORTED));

    /**
     * The reminders row this alarm is read from.
     */
    private final RowSnapshot<CalendarContract.Reminders> remindersRowSnapshot;


    public AndroidRowAlarmData(RowSnapshot<CalendarContract.Reminders> remindersRowSnapshot)
    {
        this.remindersRowSnapshot = remindersRowSnapshot;
    }


    @Override
    public Action action()
    {
        // With no method value, the mapped optional is absent and Backed yields ALERT. A present
        // value goes through METHOD_TO_ACTION instead: METHOD_DEFAULT and METHOD_ALERT both give
        // ALERT, METHOD_EMAIL gives EMAIL, and any other integer gives UNSUPPORTED rather than the
        // ALERT fallback.
        return new Backed<>(
            new Mapped<>(METHOD_TO_ACTION, remindersRowSnapshot.values().data(CalendarContract.Reminders.METHOD, Integer::parseInt)) ,
            Action.ALERT)
            .value();
    }


    @Override
    public int minutes()
    {
        // A row with no minutes value reports 0 minutes.
        return new Backed<>(
            remindersRowSnapshot.values().data(CalendarContract.Reminders.MINUTES, Integer::parseInt),
            0).value();
    }


    @Override
    public Id<AlarmData> id()
    {
        return TYPE.idOf(this);
    }


    @Override
    public String toString()
    {
        // Calls action() and minutes(), so it goes through the same parsing and fallbacks.
        return String.format("AlarmRow, Action %s, Minutes %s", action(), minutes());
    }

}

/*
 * Builds the SYNC_DATA3 value of an event row that records its synced alarms as method:minutes
 * pairs. The alarms come from a given list, from the event's reminder rows, or from those rows
 * minus removed ids plus added alarms. They are turned into the string only when the builder is
 * updated, and only alarms with a supported action are written.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.AndroidRowAlarmData;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.predicate.composite.Not;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * The reminder state of an event row: its synced alarms as "method:minutes,…" in SYNC_DATA3, the format
 * {@link com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.StateAlarmData} reads.
 */
public final class ReminderStateRowData implements RowData<CalendarContract.Events>
{
    /**
     * Either a private list copy or a lazy view over the reminder rows. In the lazy case the rows
     * are read when updatedBuilder runs, not at construction.
     */
    private final Iterable<? extends AlarmData> alarms;


    public ReminderStateRowData(List<AlarmData> alarms)
    {
        // the editors clear their lists after commit, before the row is written
        this.alarms = new ArrayList<>(alarms);
    }


    public ReminderStateRowData(RowSet<CalendarContract.Reminders> reminderRows)
    {
        // With nothing added or removed, the state reflects the reminder rows as they are.
        this(reminderRows, Collections.emptyList(), Collections.emptySet());
    }


    /**
     * The state of the given rows without the removed alarms, plus the added ones.
     */
    public ReminderStateRowData(RowSet<CalendarContract.Reminders> reminderRows, List<AlarmData> added, Set<Id<AlarmData>> removed)
    {
        // The removed ids and added alarms are copied because the row filter is evaluated lazily.
        // Without the copies, a later change to the caller's collections would alter the written
        // state.
        Set<Id<AlarmData>> removedIds = new HashSet<>(removed);
        // Remaining row alarms come first, in row order, followed by the added alarms in list
        // order.
        this.alarms = new Joined<AlarmData>(
                new Sieved<>(
                        new Not<>(alarm -> removedIds.contains(alarm.id())),
                        new Mapped<>(AndroidRowAlarmData::new, reminderRows)),
                new ArrayList<>(added));
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        StringBuilder state = new StringBuilder();
        // Unsupported actions are skipped here too, whether they come from rows or from the added
        // list.
        for (AlarmData alarm : new Sieved<>(new SupportedAction(), alarms))
        {
            // A comma goes only between entries. For example, an email alarm at 15 minutes
            // followed by an alert at 10 gives "2:15,1:10".
            if (state.length() > 0)
            {
                state.append(',');
            }
            state.append(method(alarm.action())).append(':').append(alarm.minutes());
        }
        // With no supported alarms, the value written is the empty string, not null.
        return builder.withValue(CalendarContract.Events.SYNC_DATA3, state.toString());
    }


    /**
     * The Reminders.METHOD of a supported action.
     */
    static int method(AlarmData.Action action)
    {
        // Only EMAIL is told apart; every other action, including any that is not an alert, maps
        // to METHOD_ALERT.
        return action == AlarmData.Action.EMAIL ? CalendarContract.Reminders.METHOD_EMAIL : CalendarContract.Reminders.METHOD_ALERT;
    }
}

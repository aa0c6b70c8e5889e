package com.meltarix.davsync.syncframework.android.calendarcontract.alarms;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.AndroidRowAlarmData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.StateAlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.defaults.DeleteEntityOperation;
import com.meltarix.davsync.syncframework.defaults.Having;
import com.meltarix.davsync.syncframework.defaults.NoOpTreeOperation;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.RowSet;
import org.dmfs.iterables.Split;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.function.elementary.DiffMap;
import org.dmfs.jems.iterable.composite.Diff;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.iterable.decorators.Sorted;
import org.dmfs.jems.predicate.composite.Not;

/**
 * {@link ChangeSet} to manage the Alarms directory of a synced event.
 */
public final class AndroidSyncedAlarmChangeSet implements ChangeSet<Alarms> {
    /**
     * The reminder rows.
     */
    private final RowSet<CalendarContract.Reminders> reminderRows;

    /**
     * The current reminders state from the Events.reminderState column.
     */
    private final String reminderState;


    /**
     * Creates a new {@link ChangeSet} for the reminders of a synced event.
     *
     * @param reminderRows  the reminder rows.
     * @param reminderState the current reminders state from the Events.reminderState column.
     */
    public AndroidSyncedAlarmChangeSet(RowSet<CalendarContract.Reminders> reminderRows, String reminderState) {
        this.reminderRows = reminderRows;
        this.reminderState = reminderState;
    }

    @Override
    public Id<Alarms> id() {
        return Alarms.ID;
    }

    /**
     * Return the {@link TreeTransformation} that needs to be applied to the tree.
     *
     * @return the operations that turn the stored reminder state into the current reminder rows.
     */
    @Override
    public TreeTransformation<Alarms> treeTransformation() {

            // The stored state is a comma-separated list. Empty segments are dropped, so an empty
            // state or a trailing comma yields no alarm. The result is sorted, as Diff requires.
            Iterable<AlarmData> state = new Sorted<AlarmData>((data, data1) -> compareAlarms(data, data1),
                    new Mapped<>(sequence -> new StateAlarmData(sequence.toString()),
                                    new Sieved<>(new Not<>(new Having<>(CharSequence::length, 0)),
                                            new Split(reminderState, ','))));

         // Rows with unsupported action types are filtered out. They never show up in the diff, so
         // they are neither put nor deleted.
         Sorted<AlarmData> onDevice = new Sorted<AlarmData>((data, data1) -> compareAlarms(data, data1),
                 new Sieved<>(
                         new SupportedAction(), /* filters unsupported alarm action types*/
                         new Mapped<>(AndroidRowAlarmData::new, reminderRows)
                 )
         );

         // compare the stored state with the reminder rows on the device
        Iterable<TreeOperation<Alarms>> difference = new Mapped(new DiffMap<AlarmData, AlarmData, TreeOperation<Alarms>>(
                NoOpTreeOperation::new, DeleteEntityOperation::new, PutEntityOperation::new),
                new Diff<>(state, onDevice, (data, data1) -> compareAlarms(data, data1)));

        // Everything is lazy. The reminder rows and state are only read when the returned
        // transformation is iterated.
        return new TreeTransformation.DelegatingTreeTransformation<>(difference.iterator());
    }

    /**
     * Orders alarms by their minutes and, for equal minutes, by their action.
     *
     * @param data
     *         the first alarm
     * @param data1
     *         the second alarm
     * @return a negative value, zero or a positive value if the first alarm is less than, equal to or greater than the second one
     */
    private static int compareAlarms(AlarmData data, AlarmData data1) {
        // Each alarm maps to minutes * actionCount + ordinal. Because ordinal < actionCount, keys
        // differ unless both minutes and action match. For example, with 3 actions, 15 minutes and
        // ordinal 1 give 46.
        return
                data.minutes() * AlarmData.Action.values().length + data.action().ordinal() -
                        (data1.minutes() * AlarmData.Action.values().length + data1.action().ordinal());
    }
}

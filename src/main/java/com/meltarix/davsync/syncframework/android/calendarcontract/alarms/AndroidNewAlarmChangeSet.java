/*
 * Describes the alarms of a newly created event as a change set that puts every reminder row with
 * a supported action. There is nothing on the other side yet, so no removals are produced.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.AndroidRowAlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.RowSet;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.iterables.decorators.Sieved;


/**
 * {@link ChangeSet} of the Alarms directory of a new event: puts every supported reminder row.
 */
public final class AndroidNewAlarmChangeSet implements ChangeSet<Alarms>
{
    /**
     * Kept unevaluated; the rows are read only when the transformation's iterator is traversed.
     */
    private final RowSet<CalendarContract.Reminders> reminderRows;


    public AndroidNewAlarmChangeSet(RowSet<CalendarContract.Reminders> reminderRows)
    {
        this.reminderRows = reminderRows;
    }


    @Override
    public Id<Alarms> id()
    {
        return Alarms.ID;
    }


    @Override
    public TreeTransformation<Alarms> treeTransformation()
    {
        // Rows are wrapped as AlarmData, filtered by SupportedAction, and each survivor becomes a
        // PutEntityOperation. The explicit type arguments on the outer Mapped make the element
        // type TreeOperation<Alarms>, not PutEntityOperation, so the iterator fits the
        // transformation. Each call starts a new iteration.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Mapped<AndroidRowAlarmData, TreeOperation<Alarms>>(
                        PutEntityOperation::new,
                        new Sieved<>(new SupportedAction(), new Mapped<>(AndroidRowAlarmData::new, reminderRows))).iterator());
    }
}

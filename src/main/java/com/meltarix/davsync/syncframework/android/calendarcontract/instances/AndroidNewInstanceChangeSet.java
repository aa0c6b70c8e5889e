/*
 * Describes an event row as a new instance change set. Its transformation yields two operation
 * groups in order. First, one composite operation puts seven entities read from the row. Second
 * come the operations produced by applying an AndroidNewAlarmChangeSet over the row's reminders.
 * When that alarm change set commits, the callback enqueues a Put on the instance row with
 * reminder state row data derived from the same reminder row set.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.AndroidNewAlarmChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderStateRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowsets.ReminderRowSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.ClassificationEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.FreeBusyEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.InstantEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.LocationEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.MetaDataEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.StatusEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.SubjectEntity;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.CompositeOperation;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;

public final class AndroidNewInstanceChangeSet implements ChangeSet<Instance>
{
    private final OperationsQueue queue;
    private final SyncViewFactory viewFactory;
    private final RowSnapshot<Events> instanceRow;

    public AndroidNewInstanceChangeSet(
        OperationsQueue queue,
        SyncViewFactory viewFactory,
        RowSnapshot<Events> instanceRow)
    {
        this.queue = queue;
        this.viewFactory = viewFactory;
        this.instanceRow = instanceRow;
    }

    @Override
    public Id<Instance> id()
    {
        // Same InstanceId construction as AndroidInstance.id, applied to this row snapshot.
        return new InstanceId(instanceRow);
    }

    @Override
    public TreeTransformation<Instance> treeTransformation()
    {
        // A single RowSet instance is passed both to the alarm change set and to the
        // ReminderStateRowData written in the callback, so the two share one reminder row set.
        // Each treeTransformation call creates a new one.
        RowSet reminderRowSet = new Frozen<>(new ReminderRowSet(viewFactory, instanceRow));
        // Serialized joins the two iterators, so the seven entity puts come before any alarm
        // operation. The alarm commit receives the fixed version "n/a". The callback ignores both
        // the id and the version it is given.
        return new TreeTransformation.DelegatingTreeTransformation<>(
            new Serialized<>(
                new SingletonIterator<>(
                    new CompositeOperation<>(
                        new PutEntityOperation<>(new MetaDataEntity(instanceRow)),
                        new PutEntityOperation<>(new StatusEntity(instanceRow)),
                        new PutEntityOperation<>(new SubjectEntity(instanceRow)),
                        new PutEntityOperation<>(new LocationEntity(instanceRow)),
                        new PutEntityOperation<>(new InstantEntity(instanceRow)),
                        new PutEntityOperation<>(new FreeBusyEntity(instanceRow)),
                        new PutEntityOperation<>(new ClassificationEntity(instanceRow)))),
                new ApplyChangeSetOperations<>(new AndroidNewAlarmChangeSet(reminderRowSet),
                    "n/a",
                    new OnCommitCallback.OnCommit<>((id, version) -> {
                        // Runs on the alarm change set's commit and only enqueues. The Put writes
                        // ReminderStateRowData, computed from the shared reminder row set, onto
                        // the instance row as its own single-operation batch.
                        queue.enqueue(new SingletonIterable<>(new Put<>(
                            instanceRow, new ReminderStateRowData(reminderRowSet))));
                    }))));
    }
}

/*
 * Presents an instance row that is already in the Android events table as a change set. The id is
 * derived from the row. The tree transformation first puts six field entities, each reading its
 * values from that same row. It then applies an alarm change set built from the instance's
 * reminder rows. Once the alarm change set commits, a Put that writes the reminder state back onto
 * the instance row is enqueued.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.AndroidSyncedAlarmChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderStateRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowsets.ReminderRowSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.ClassificationEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.FreeBusyEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.InstantEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.LocationEntity;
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
import org.dmfs.jems.single.combined.Backed;

public final class AndroidSyncedInstanceChangeSet implements ChangeSet<Instance> {

    private final OperationsQueue queue;
    private final RowSnapshot<Events> instanceRow;
    private final SyncViewFactory viewFactory;

    public AndroidSyncedInstanceChangeSet(OperationsQueue queue, SyncViewFactory viewFactory,
                                          RowSnapshot<Events> instanceRow) {
        this.queue = queue;
        this.viewFactory = viewFactory;
        this.instanceRow = instanceRow;
    }


    @Override
    public Id<Instance> id() {
        // Builds a new InstanceId from the row on every call, so the id always reflects the
        // snapshot this change set wraps.
        return new InstanceId(instanceRow);
    }


    @Override
    public TreeTransformation<Instance> treeTransformation() {
        // Wrapped in Frozen so that the alarm change set and the later ReminderStateRowData read
        // one captured set of reminder rows rather than querying again.
        RowSet reminderRowSet = new Frozen<>(new ReminderRowSet(viewFactory, instanceRow));

        // The first part is a single composite operation putting status, subject, location,
        // instant, free/busy and classification entities in that order; no metadata entity is put
        // here. For the alarm change set, SYNC_DATA3 is read from the row and falls back to an
        // empty string when the column is absent.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized(new SingletonIterator<>(new CompositeOperation<>(
                        new PutEntityOperation(new StatusEntity(instanceRow)),
                        new PutEntityOperation(new SubjectEntity(instanceRow)),
                        new PutEntityOperation(new LocationEntity(instanceRow)),
                        new PutEntityOperation(new InstantEntity(instanceRow)),
                        new PutEntityOperation(new FreeBusyEntity(instanceRow)),
                        new PutEntityOperation(new ClassificationEntity(instanceRow)))),

                // the reminder state is written back to the instance row once the alarms have been committed
                new ApplyChangeSetOperations(
                        new AndroidSyncedAlarmChangeSet(
                                reminderRowSet,
                                new Backed<>(
                                        instanceRow.values().data(Events.SYNC_DATA3, data -> data), "")
                                        .value()),
                        "n/a",
                        new OnCommitCallback.OnCommit((id, etag) -> queue.enqueue(
                                new SingletonIterable<>(new Put<>(instanceRow, new ReminderStateRowData(reminderRowSet))))))));
    }


}

/*
 * Describes an event that is already synced as a change set, choosing per instance row whether to
 * delete, update or create it remotely. Its id is SYNC_DATA2 of the first instance row, or an
 * empty string if that is missing. The transformation runs each row through a Switch whose cases
 * are tried in order. A row with DELETED equal to "1" becomes a DeleteSubDirectoryTransformation.
 * A row with a _SYNC_ID becomes an update through AndroidSyncedInstanceChangeSet. Any other row
 * becomes a new instance whose committed id is written back to the row. The per-row
 * transformations are serialized into one sequence over the shared queue.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidNewInstanceChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidSyncedInstanceChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.Identified;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.Case;
import com.meltarix.davsync.syncframework.defaults.Default;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryTransformation;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.defaults.Switch;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidSyncedEventChangeSet implements ChangeSet<Event>
{
    private final OperationsQueue queue;
    private final SyncViewFactory viewFactory;
    /**
     * One Events row per instance. The first row supplies the event id, and every row is routed
     * through the Switch.
     */
    private final Iterable<RowSnapshot<Events>> instanceRows;


    public AndroidSyncedEventChangeSet(OperationsQueue queue, SyncViewFactory viewFactory, Iterable<RowSnapshot<Events>> instanceRows)
    {
        this.queue = queue;
        this.viewFactory = viewFactory;
        this.instanceRows = instanceRows;
    }


    @Override
    public Id<Event> id()
    {
        // The id comes from SYNC_DATA2 on the first row and falls back to an empty string.
        return new StringId<>(Event.TYPE, new Backed<>(new First<>(instanceRows).value().values().data(Events.SYNC_DATA2, v -> v), "").value());
    }


    @Override
    public TreeTransformation<Event> treeTransformation()
    {
        // The order of the cases matters. Deletion is checked first, so a deleted row that still
        // has a _SYNC_ID is removed rather than updated. A row without _SYNC_ID that is not
        // deleted falls through to the default case. For example, DELETED "1" deletes, DELETED "0"
        // with a _SYNC_ID updates, and DELETED missing without a _SYNC_ID creates.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(new Mapped<>(
                        new Switch<RowSnapshot<Events>, TreeTransformation<Event>>(
                                new Case<>(
                                        /*
                                         * The instance is deleted -> remove it.
                                         */
                                        r -> new Backed<>(r.values().data(Events.DELETED, "1"::equals), false).value(),
                                        row -> new DeleteSubDirectoryTransformation<>(new InstanceId(row))
                                ),
                                new Case<>(
                                        /*
                                         * The instance is synced but not deleted -> apply changes to it.
                                         */
                                        r -> r.values().data(Events._SYNC_ID, v -> v).isPresent(),
                                        instanceSnapshot -> new ApplyChangeSetOperations<>(
                                                new AndroidSyncedInstanceChangeSet(queue, viewFactory, instanceSnapshot),
                                                new Backed<>(instanceSnapshot.values().data(Events.SYNC_DATA1, s -> s), "").value()
                                        )
                                ),
                                new Default<>(
                                        /*
                                         * The instance is new, -> save it
                                         */
                                        instanceSnapshot -> new ApplyChangeSetOperations<>(
                                                new AndroidNewInstanceChangeSet(queue, viewFactory, instanceSnapshot),
                                                "n/a",
                                                new OnCommitCallback.OnCommit<>(
                                                        /*
                                                         * once committed, store the sync id with the instance
                                                         */
                                                        (id, version) -> queue.enqueue(new SingletonIterable<>(new Put<>(instanceSnapshot, new Identified(id))))
                                                )
                                        )
                                )
                        ),
                        instanceRows.iterator()
                ))
        );
    }
}

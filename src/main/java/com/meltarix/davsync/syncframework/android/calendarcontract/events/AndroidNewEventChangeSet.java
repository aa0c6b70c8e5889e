/*
 * Describes an event whose instance rows have not been synced yet as a change set to push out. Its
 * id comes from UID_2445 of the first instance row plus ".ics", so a UID of "abc" gives "abc.ics",
 * and a missing UID gives ".ics". The transformation turns every instance row into an
 * ApplyChangeSetOperations over an AndroidNewInstanceChangeSet, and these are serialized into one
 * sequence. When an instance commits, its assigned id is written back into that row's _SYNC_ID
 * through the shared queue, which links the row to its remote instance.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events;

import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidNewInstanceChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidNewEventChangeSet implements ChangeSet<Event>
{
    /**
     * This queue is shared by the instance change sets and the commit callbacks, so the row writes
     * and the _SYNC_ID updates go to the same queue.
     */
    final OperationsQueue queue;
    private final SyncViewFactory viewFactory;
    private final Iterable<RowSnapshot<Events>> instanceRows;


    public AndroidNewEventChangeSet(OperationsQueue queue, SyncViewFactory viewFactory, Iterable<RowSnapshot<Events>> instanceRows)
    {
        this.queue = queue;
        this.viewFactory = viewFactory;
        this.instanceRows = instanceRows;
    }


    @Override
    public Id<Event> id()
    {
        return new StringId<>(Event.TYPE, new Backed<>(new First<>(instanceRows).value().values().data(Events.UID_2445, v -> v), "").value() + ".ics");
    }


    @Override
    public TreeTransformation<Event> treeTransformation()
    {
        // Instance rows are mapped as the sequence is iterated, with one ApplyChangeSetOperations
        // per row in the order of instanceRows.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(new Mapped<>(instanceSnapshot -> new ApplyChangeSetOperations<>(
                        new AndroidNewInstanceChangeSet(queue, viewFactory, instanceSnapshot),
                        "*",
                        new OnCommitCallback<Instance>()
                        {
                            @Override
                            public void onCommit(Id<Instance> id, String version) throws RemoteException, OperationApplicationException
                            {
                                // The committed instance id is stored in _SYNC_ID of the same row
                                // it was built from. Later syncs can then find the instance by
                                // that value.
                                queue.enqueue(new SingletonIterable<>(new Put<>(instanceSnapshot, new CharSequenceRowData<>(Events._SYNC_ID, id.toString()))));
                            }


                            @Override
                            public void onError(Throwable e)
                            {
                            }
                        }
                ), instanceRows.iterator()))
        );
    }
}

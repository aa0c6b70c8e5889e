/*
 * Edits an event that already has a row in the calendar provider by handing out one editor per
 * instance and queuing the event's own deletion. subtreeEditor looks up an Events row whose
 * _SYNC_ID equals the requested instance id. A match yields an existing-instance editor, and no
 * match yields a new-instance editor backed by a virtual row in the account's synced Events table.
 * Editors are cached by id, and all of them write through the same OperationsQueue. delete() only
 * sets a flag, and commit() turns it into a queued Delete before reporting the event id and
 * version to the callback. Entity methods throw, since an event holds only instances.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidExistingInstanceEditor;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidNewInstanceEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.exceptions.OutOfSyncException;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.HashMap;
import java.util.Map;

import org.dmfs.android.calendarpal.tables.Events;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Delete;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.contentpal.rowsnapshots.VirtualRowSnapshot;
import org.dmfs.android.contentpal.tables.Synced;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.jems.iterable.decorators.Frozen;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.single.combined.Backed;

/**
 * A {@link TreeEditor} for instances of an existing event.
 */
public final class AndroidExistingEventEditor implements TreeEditor<Event>
{
    private final Account account;
    private final SyncViewFactory syncViewFactory;
    private final RowSnapshot<CalendarContract.Events> eventRowSnapshot;
    private final RowSnapshot<CalendarContract.Calendars> calendarsRowSnapshot;
    /**
     * This caches instance editors by id. Repeated subtreeEditor calls for one instance then
     * return the same editor, instead of building a second one with its own virtual row or query.
     */
    private final Map<Id<?>, TreeEditor<?>> instances = new HashMap<>();
    private final OperationsQueue queue;
    /**
     * This flag is set by delete() and read only in commit(). Nothing is queued until commit runs.
     */
    private boolean deleted;


    public AndroidExistingEventEditor(Account account, SyncViewFactory syncViewFactory, RowSnapshot<CalendarContract.Events> eventRowSnapshot,
            RowSnapshot<CalendarContract.Calendars> calendarsRowSnapshot, OperationsQueue queue)
    {
        this.account = account;
        this.syncViewFactory = syncViewFactory;
        this.eventRowSnapshot = eventRowSnapshot;
        this.calendarsRowSnapshot = calendarsRowSnapshot;
        this.queue = queue;
    }


    /**
     * The id is built from SYNC_DATA2 of the event row. Unlike AndroidEvent, there is no
     * empty-string fallback, so the row is expected to carry that value.
     */
    public Id<Event> id()
    {
        return new StringId<>(Event.TYPE, eventRowSnapshot.values().data(CalendarContract.Events.SYNC_DATA2, v -> v).value());
    }


    @Override
    public void delete()
    {
        deleted = true;
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new UnsupportedOperationException("Events don't maintain entities");
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Events don't maintain entities");
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        throw new UnsupportedOperationException("Events don't maintain entities");
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id) throws OutOfSyncException
    {
        // A cached editor is returned before the type check, so only ids that passed the check
        // once can be in the map.
        if (instances.containsKey(id))
        {
            return (TreeEditor<V>) instances.get(id);
        }

        if (!Instance.TYPE.equals(id.type()))
        {
            throw new UnsupportedOperationException("Events only support instances");
        }

        // This queries the synced Events view for rows whose _SYNC_ID equals the instance id
        // string. First keeps the first match, if there is one.
        First<RowSnapshot<CalendarContract.Events>> first = new First<>(new Frozen<>(
                new QueryRowSet<>(syncViewFactory.events(), new MultiProjection<>(), new AllOf<>(new EqArg<>(CalendarContract.Events._SYNC_ID, id.toString())))));

        // If a row was found, it is mapped to an existing-instance editor. Otherwise the supplier
        // creates a new-instance editor on a virtual row and passes the calendar snapshot so the
        // new row is tied to this calendar. Both receive this event's id and the requested
        // instance id.
        TreeEditor<V> editor = (TreeEditor<V>) new Backed<TreeEditor<?>>(new Mapped<>(
                (instanceRow) -> new AndroidExistingInstanceEditor(account, syncViewFactory, instanceRow, queue, id(), (Id<Instance>) id), first),
                () -> new AndroidNewInstanceEditor(account, new VirtualRowSnapshot<>(new Synced<>(account, new Events())), queue, id(), (Id<Instance>) id,
                        calendarsRowSnapshot)).value();
        // The editor is stored before it is returned so later calls reuse it.
        instances.put(id, editor);
        return editor;
    }


    @Override
    public void commit(final String version, final OnCommitCallback<Event> onCommitCallback)
            throws EditorException, RemoteException, OperationApplicationException
    {
        // Only the event row itself is queued for deletion. Operations queued by instance editors
        // are left in the queue.
        if (deleted)
        {
            // delete the event
            queue.enqueue(new SingletonIterable<>(new Delete<>(eventRowSnapshot)));
        }

        // The callback may be null. If present, it receives the id and the given version even when
        // the event was deleted.
        if (onCommitCallback != null)
        {
            onCommitCallback.onCommit(id(), version);
        }
    }
}

/*
 * Edits an event that does not exist in the calendar provider yet, using an id chosen by the
 * caller. Each instance id requested through subtreeEditor gets an AndroidNewInstanceEditor on a
 * fresh virtual row in the account's synced Events table. That editor carries the calendar
 * snapshot and this event's id, and it is cached so the same id returns the same editor. commit()
 * queues nothing itself and only reports the event id and version to the callback. Instance writes
 * go through the shared queue handed to each instance editor. delete() and all entity methods
 * throw.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidNewInstanceEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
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
import org.dmfs.android.contentpal.rowsnapshots.VirtualRowSnapshot;
import org.dmfs.android.contentpal.tables.Synced;

/**
 * A {@link TreeEditor} for new Events.
 * <p>
 * The Event is composed of {@link AndroidNewInstanceEditor}s for its instances.
 */
public final class AndroidNewEventEditor implements TreeEditor<Event>
{
    private final Account account;
    private final RowSnapshot<CalendarContract.Calendars> calendarsRowSnapshot;
    /**
     * This caches instance editors by id. Without it, every call for the same instance would
     * create another virtual row and so another new Events row.
     */
    private final Map<Id<?>, TreeEditor<?>> instances = new HashMap<>();
    private final OperationsQueue queue;
    /**
     * This id is given to every instance editor this class creates and is also returned by id().
     */
    private final Id<Event> eventId;


    public AndroidNewEventEditor(Account account, RowSnapshot<CalendarContract.Calendars> calendarsRowSnapshot, OperationsQueue queue, Id<Event> eventId)
    {
        this.account = account;
        this.calendarsRowSnapshot = calendarsRowSnapshot;
        this.queue = queue;
        this.eventId = eventId;
    }


    public Id<Event> id()
    {
        return eventId;
    }


    @Override
    public void delete()
    {
        // A new event cannot be deleted; any attempt throws instead of setting a flag the way the
        // existing-event editor does.
        throw new UnsupportedOperationException("New events can't be deleted right away.");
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
        // A cached editor is returned before the type check.
        if (instances.containsKey(id))
        {
            return (TreeEditor<V>) instances.get(id);
        }

        // Only instance ids are accepted. Any other type throws here.
        if (!Instance.TYPE.equals(id.type()))
        {
            throw new UnsupportedOperationException("Events only support instances");
        }

        // Each new instance gets its own virtual row. The calendar snapshot ties that row to the
        // target calendar, and eventId groups it under this event.
        TreeEditor<?> editor = new AndroidNewInstanceEditor(account, new VirtualRowSnapshot<>(new Synced<>(account, new Events())), queue, eventId,
                (Id<Instance>) id, calendarsRowSnapshot);
        instances.put(id, editor);
        return (TreeEditor<V>) editor;
    }


    @Override
    public void commit(final String version, final OnCommitCallback<Event> onCommitCallback)
            throws EditorException, RemoteException, OperationApplicationException
    {
        // The callback may be null. If present, it receives the construction-time id and the given
        // version.
        if (onCommitCallback != null)
        {
            onCommitCallback.onCommit(id(), version);
        }
    }
}

/*
 * Gathers the fields of a calendar instance that has no row in the Android events table yet, and
 * turns them into queued content operations. Each entity passed to putEntity becomes a row-data
 * object, kept in a map keyed by the entity's id. Alarms are edited through a subtree editor whose
 * operations collect in a shared list. Nothing reaches the queue until commit, which enqueues one
 * Put for the event row and then the collected reminder operations.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.AndroidNewAlarmEditor;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.ClassificationRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.FreeBusyRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.Identified;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.InstantRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.LocationRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.MetaRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.Sourced;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.StatusRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.SubjectRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.Versioned;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dmfs.android.calendarpal.events.Clean;
import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.android.contentpal.rowdata.DelegatingRowData;
import org.dmfs.android.contentpal.rowdata.Referring;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.elementary.Seq;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;

public final class AndroidNewInstanceEditor implements TreeEditor<Instance> {
    private final Account account;
    private final RowSnapshot<Events> eventsRowSnapshot;
    private final OperationsQueue queue;
    private final Id<Event> eventId;
    private final Id<Instance> instanceId;
    /**
     * Holds one row-data object per entity id, so putting a second entity with the same id
     * replaces the first.
     */
    private final Map<Id<?>, RowData<Events>> rowDataMap = new HashMap<>();
    private final RowSnapshot<Calendars> calendarsRowSnapshot;
    /**
     * Filled by every alarm editor that subtreeEditor creates, in the order they emit operations;
     * commit enqueues this list only after the event row operation.
     */
    private final List<Operation<?>> reminderOperations = new ArrayList<>();


    /**
     * Only stores references; no query runs and no operation is queued until commit.
     */
    public AndroidNewInstanceEditor(Account account, RowSnapshot<Events> eventsRowSnapshot, OperationsQueue queue,
            Id<Event> eventId, Id<Instance> instanceId, RowSnapshot<Calendars> calendarRow) {
        this.account = account;
        this.eventsRowSnapshot = eventsRowSnapshot;
        this.queue = queue;
        this.eventId = eventId;
        this.instanceId = instanceId;
        this.calendarsRowSnapshot = calendarRow;
    }


    /**
     * This editor only builds a new row, so deleting the instance or any of its entities throws
     * UnsupportedOperationException; callers may only put entities and alarms.
     */
    @Override
    public void delete()
    {
        throw new UnsupportedOperationException("New instances can't be deleted right away.");
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new UnsupportedOperationException("Can't delete entities from new instances");
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Can't delete entities from new instances");
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        // The id is compared with each supported entity id in turn, and the entity is cast to the
        // matching type, so an entity must carry the id of the type it really is. Any other id
        // throws IllegalArgumentException and leaves the map unchanged.
        Id<V> id = entity.id();
        DelegatingRowData<Events> rowData;

        if (SubjectData.ID.equals(id))
        {
            rowData = new SubjectRowData((SubjectData) entity);
        }
        else if (InstantData.ID.equals(id))
        {
            rowData = new InstantRowData((InstantData) entity);
        }
        else if (LocationData.ID.equals(id))
        {
            rowData = new LocationRowData((LocationData) entity);
        }
        else if (StatusData.ID.equals(id))
        {
            rowData = new StatusRowData((StatusData) entity);
        }
        else if (ClassificationData.ID.equals(id))
        {
            rowData = new ClassificationRowData((ClassificationData) entity);
        }
        else if (FreeBusyData.ID.equals(id))
        {
            rowData = new FreeBusyRowData((FreeBusyData) entity);
        }
        else if (InstanceMetaData.ID.equals(id))
        {
            rowData = new MetaRowData((InstanceMetaData) entity);
        }
        else
        {
            throw new IllegalArgumentException(String.format("Unsupported entity %s", entity.id().toString()));
        }

        // Keyed by id, so the last put for a given entity kind wins.
        rowDataMap.put(entity.id(), rowData);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Only the alarms subtree is supported. Each call creates a fresh alarm editor, but all of
        // them append to the same reminderOperations list, so alarm operations from several
        // editors accumulate until commit.
        if (Alarms.ID.equals(id))
        {
            return (TreeEditor<V>) new AndroidNewAlarmEditor(
                    account, eventsRowSnapshot, operation -> reminderOperations.add(operation));
        }
        throw new IllegalArgumentException(String.format("Unsupported id %s", id));
    }


    @Override
    public void commit(String syncData, OnCommitCallback<Instance> onCommitCallback) throws RemoteException,
            OperationApplicationException
    {
        // The row data is built from the stored entity row data (in HashMap iteration order, not
        // put order), then Clean, the calendar reference, the instance id and the event id as
        // source. A Versioned part is added only when syncData is non-null, because NullSafe and
        // PresentValues give no element for null. Example: three entities put and a null syncData
        // give a composite of 3 + 4 + 0 = 7 parts.
        queue.enqueue(new Seq<>(new Put<>(eventsRowSnapshot,
                new Composite<>(new Joined<RowData<Events>>(
                        rowDataMap.values(),
                        new Seq<RowData<Events>>(
                                new Clean(),
                                new Referring<>(Events.CALENDAR_ID, calendarsRowSnapshot),
                                new Identified(instanceId.toString()),
                                new Sourced(eventId.toString())),
                        new PresentValues<>(new Mapped<>(Versioned::new, new NullSafe<>(syncData)))))))
        );

        // Enqueued as a second batch, so the reminder operations sit behind the event Put in the
        // queue.
        queue.enqueue(reminderOperations);
    }
}

/*
 * Collects edits to one existing calendar event row and turns them into content provider
 * operations on commit. putEntity converts each supported entity into Events row data keyed by its
 * id. The alarms subtree editor records its operations in a list held here instead of enqueuing
 * them. commit then enqueues either a delete of the row, or one Put merging all collected row data
 * with an optional version. Its reminder operations always follow in a second batch. Nothing is
 * cleared on commit.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.AndroidSyncedAlarmEditor;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowsets.ReminderRowSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.ClassificationRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.FreeBusyRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.InstantRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.LocationRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata.MetaRowData;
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

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Delete;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.elementary.Seq;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;

/**
 * Edits act on the instanceRowSnapshot passed in. Neither the entity map nor the deleted flag
 * touches the provider until commit.
 */
public final class AndroidExistingInstanceEditor implements TreeEditor<Instance>
{
    /**
     * Row data per entity id. A repeated putEntity with the same id replaces the earlier value.
     * Being a HashMap, iteration order does not follow the order of the calls.
     */
    private final Map<Id<?>, RowData<Events>> entities = new HashMap<>();
    /**
     * Filled by the alarm editor from subtreeEditor through reminderOperations::add. It is read
     * only in commit, after the event row operation is enqueued.
     */
    private final List<Operation<?>> reminderOperations = new ArrayList<>();
    private final Account account;
    private final SyncViewFactory syncViewFactory;
    private final RowSnapshot<Events> instanceRowSnapshot;
    private final OperationsQueue queue;
    /**
     * Once true, commit ignores everything in entities and enqueues a delete of the row instead.
     * The collected reminder operations are still enqueued after it.
     */
    private boolean deleted;

    public AndroidExistingInstanceEditor(Account account,
        SyncViewFactory syncViewFactory,
        RowSnapshot<Events> instanceRowSnapshot,
        OperationsQueue queue,
        Id<Event> parentId,
        Id<Instance> id)
    {
        this.account = account;
        this.syncViewFactory = syncViewFactory;
        this.instanceRowSnapshot = instanceRowSnapshot;
        this.queue = queue;
    }

    @Override
    public void delete()
    {
        this.deleted = true;
    }

    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void deleteEntity(HashId hashId)
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        // Dispatch compares the id with each entity type's ID constant, then casts to that data
        // type. An entity whose id matches but whose object is of another type fails with
        // ClassCastException.
        Id<V> id = entity.id();
        if (SubjectData.ID.equals(id))
        {
            entities.put(entity.id(), new SubjectRowData((SubjectData) entity));
        }
        else if (InstantData.ID.equals(id))
        {
            entities.put(entity.id(), new InstantRowData((InstantData) entity));
        }
        else if (LocationData.ID.equals(id))
        {
            entities.put(entity.id(), new LocationRowData((LocationData) entity));
        }
        else if (StatusData.ID.equals(id))
        {
            entities.put(entity.id(), new StatusRowData((StatusData) entity));
        }
        else if (ClassificationData.ID.equals(id))
        {
            entities.put(entity.id(), new ClassificationRowData((ClassificationData) entity));
        }
        else if (FreeBusyData.ID.equals(id))
        {
            entities.put(entity.id(), new FreeBusyRowData((FreeBusyData) entity));
        }
        else if (InstanceMetaData.ID.equals(id))
        {
            entities.put(entity.id(), new MetaRowData((InstanceMetaData) entity));
        }
        else
        {
            // Unknown ids are rejected before anything is stored, so the editor state is unchanged
            // when this throws.
            throw new IllegalArgumentException(String.format("Unsupported entity %s", entity.id().toString()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Alarms is the only subtree. Each call builds a new alarm editor over a Frozen reminder
        // row set for this event row. All such editors append to the same reminderOperations list.
        if (Alarms.ID.equals(id))
        {
            return (TreeEditor<V>) new AndroidSyncedAlarmEditor(
                account,
                instanceRowSnapshot,
                new Frozen<>(new ReminderRowSet(syncViewFactory, instanceRowSnapshot)),
                reminderOperations::add);
        }
        throw new IllegalArgumentException(String.format("Unsupported id %s", id));
    }

    @Override
    public void commit(String version, OnCommitCallback<Instance> callback)
        throws RemoteException, OperationApplicationException
    {
        // A Delete replaces all entity data when delete was called. Otherwise one Put writes the
        // Composite of every collected row data. NullSafe and Mapped add Versioned row data only
        // for a non-null version: with version "v7" the join gains Versioned("v7"), with null it
        // gains nothing. With no entities put and a null version, the Put carries empty row data.
        queue.enqueue(deleted
            ? new SingletonIterable<>(new Delete<>(instanceRowSnapshot))
            : new Seq<>(
            new Put<>(instanceRowSnapshot, new Composite<>(new Joined<RowData<Events>>(
                entities.values(),
                new PresentValues<>(new Mapped<>(Versioned::new, new NullSafe<>(version))))))));

        // Enqueued as a separate batch after the row operation, so reminder changes always follow
        // the event's Put or Delete.
        queue.enqueue(reminderOperations);
    }
}

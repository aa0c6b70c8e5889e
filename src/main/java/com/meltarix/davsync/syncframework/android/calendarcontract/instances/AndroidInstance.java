/*
 * Presents one event row snapshot as a read-only Instance. The version comes from the SYNC_DATA1
 * column. The id and each of seven entities are built over that same snapshot. The alarms
 * directory is backed by the reminder rows of the event. Nothing is cached: every call constructs
 * a new wrapper.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.AndroidAlarmDirectory;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowsets.ReminderRowSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.ClassificationEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.FreeBusyEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.InstantEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.LocationEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.MetaDataEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.StatusEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites.SubjectEntity;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidInstance implements Instance
{
    /**
     * Used only to select the reminder rows behind the alarms directory.
     */
    private final SyncViewFactory viewFactory;
    private final RowSnapshot<Events> eventRowSnapshot;

    public AndroidInstance(SyncViewFactory viewFactory, RowSnapshot<Events> eventRowSnapshot)
    {
        this.viewFactory = viewFactory;
        this.eventRowSnapshot = eventRowSnapshot;
    }

    @Override
    public String version()
    {
        // Backed falls back to the empty string when SYNC_DATA1 has no value, so such a row
        // reports version "" rather than null. The stored value is taken as a String by a plain
        // cast.
        return new Backed<>(
            eventRowSnapshot.values().data(Events.SYNC_DATA1, String.class::cast), "").value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        // These seven ids are the same seven that AndroidExistingInstanceEditor.putEntity accepts.
        // So each entity read here has a matching write path in that editor.
        if (InstanceMetaData.ID.equals(id))
        {
            return (Entity<V>) new MetaDataEntity(eventRowSnapshot);
        }
        else if (SubjectData.ID.equals(id))
        {
            return (Entity<V>) new SubjectEntity(eventRowSnapshot);
        }
        else if (InstantData.ID.equals(id))
        {
            return (Entity<V>) new InstantEntity(eventRowSnapshot);
        }
        else if (LocationData.ID.equals(id))
        {
            return (Entity<V>) new LocationEntity(eventRowSnapshot);
        }
        else if (StatusData.ID.equals(id))
        {
            return (Entity<V>) new StatusEntity(eventRowSnapshot);
        }
        else if (ClassificationData.ID.equals(id))
        {
            return (Entity<V>) new ClassificationEntity(eventRowSnapshot);
        }
        else if (FreeBusyData.ID.equals(id))
        {
            return (Entity<V>) new FreeBusyEntity(eventRowSnapshot);
        }
        else
        {
            // Callers that catch the declared NoSuchElementException for unknown ids will not
            // catch this IllegalArgumentException.
            throw new IllegalArgumentException("Unsupported ID " + id);
        }
    }

    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        return EmptyIterator.instance();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        if (Alarms.ID.equals(id))
        {
            // Each call wraps a fresh Frozen reminder row set, selected through the view factory
            // for this event row, in a new AndroidAlarmDirectory.
            return (Directory<V>) new AndroidAlarmDirectory(new Frozen<>(new ReminderRowSet(viewFactory, eventRowSnapshot)));
        }
        // Alarms is the only directory id, and any other id ends here.
        throw new NoSuchElementException(String.format("No directory with ID %s found", id));
    }

    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        throw new UnsupportedOperationException("Instances currently don't have any directories.");
    }

    @Override
    public Iterator<Transaction<Instance>> transactions(TreeTransformation<Instance> treeTransformation)
    {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public Id<Instance> id()
    {
        // Built with InstanceId over the row snapshot on every call, the same way
        // AndroidNewInstanceChangeSet.id builds it.
        return new InstanceId(eventRowSnapshot);
    }

    @Override
    public Iterator<Id<?>> iterator()
    {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public <V> boolean contains(Id<V> id)
    {
        return false;
    }
}

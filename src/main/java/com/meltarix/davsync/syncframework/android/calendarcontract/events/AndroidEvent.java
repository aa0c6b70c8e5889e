/*
 * Presents a stored calendar event as a read-only tree built from its Events rows, one row per
 * instance. The first row supplies the event's version and id. Each row becomes an AndroidInstance
 * directory when directories are requested for the instance type. The event holds no entities, so
 * entity lookups either throw or return nothing.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.events;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.instances.AndroidInstance;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidEvent implements Event
{
    private final SyncViewFactory viewFactory;
    /**
     * One Events row per instance of this event. The version and id methods take the first row, so
     * the iterable must contain at least one snapshot.
     */
    private final Iterable<RowSnapshot<Events>> eventInstancesSnapshots;


    public AndroidEvent(SyncViewFactory viewFactory, Iterable<RowSnapshot<Events>> eventInstancesSnapshots)
    {
        this.viewFactory = viewFactory;
        this.eventInstancesSnapshots = eventInstancesSnapshots;
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        throw new UnsupportedOperationException("Not implemented yet.");
    }


    /**
     * A missing SYNC_DATA1 value on the first row yields an empty string rather than an absent
     * version.
     */
    @Override
    public String version()
    {
        // the version is taken from the first instance of the event
        return new Backed<>(new First<>(eventInstancesSnapshots).value().values().data(Events.SYNC_DATA1, v -> v), "").value();
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        if (Instance.TYPE.equals(id.type()))
        {
            // TODO: implement this properly
        }
        return false;
    }


    /**
     * Events don't have any entities.
     */
    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        throw new NoSuchElementException("Events don't have any entities.");
    }


    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        // This is empty for every type, because an event's only children are instance directories.
        return EmptyIterator.instance();
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        return null;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        // Only the instance type produces directories, and any other type gets an empty iterator.
        // This keeps the raw cast below limited to the instance case.
        if (!Instance.TYPE.equals(type))
        {
            return EmptyIterator.instance();
        }

        // Each instance snapshot is wrapped in an AndroidInstance that shares this event's view
        // factory. The raw cast bridges the mapped element type to Directory<V>, which the type
        // check above allows.
        return (Iterator) new Mapped<>(snapshot -> new AndroidInstance(viewFactory, snapshot), eventInstancesSnapshots).iterator();
    }


    @Override
    public Iterator<Transaction<Event>> transactions(TreeTransformation<Event> changeDetector)
    {
        throw new UnsupportedOperationException("Not implemented yet.");
    }


    /**
     * The id uses SYNC_DATA2 under Event.TYPE. If the first row lacks it, the id string is empty.
     */
    @Override
    public Id<Event> id()
    {
        // the id is taken from the first instance of the event
        return new StringId<>(TYPE, new Backed<>(new First<>(eventInstancesSnapshots).value().values().data(Events.SYNC_DATA2, v -> v), "").value());
    }
}

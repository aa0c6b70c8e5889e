/*
 * Presents an event's reminder rows as a read-only Alarms directory. Rows are wrapped as AlarmData
 * and filtered to the actions SupportedAction accepts. Lookups, entity iteration and id iteration
 * all run over that same filtered, lazily mapped iterable, so each pass maps and filters the rows
 * again. The directory is flat: it holds one entity type and no sub-directories. Any attempt to
 * build transactions from it throws.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.AndroidRowAlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.android.contentpal.RowSet;
import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.iterables.decorators.Sieved;

import java.util.Iterator;
import java.util.NoSuchElementException;


/**
 * The Alarms directory of an event row: one {@link AlarmData} per reminder row of a supported method, identified by its values.
 */
public final class AndroidAlarmDirectory implements Alarms
{
    /**
     * No list is stored; every loop over this iterable wraps and filters the reminder rows again.
     */
    private final Iterable<AlarmData> alarms;


    public AndroidAlarmDirectory(RowSet<CalendarContract.Reminders> reminderRows)
    {
        // Reminders whose action SupportedAction rejects are dropped here, so they are invisible
        // to every method below.
        this.alarms = new Sieved<>(new SupportedAction(), new Mapped<>(AndroidRowAlarmData::new, reminderRows));
    }


    @Override
    public Id<Alarms> id()
    {
        return Alarms.ID;
    }


    @Override
    public String version()
    {
        // reminders have no version of their own, they change with their event
        return "n/a";
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Linear scan by id equality; it returns true on the first match and false for an empty
        // set.
        for (AlarmData alarm : alarms)
        {
            if (alarm.id().equals(id))
            {
                return true;
            }
        }
        return false;
    }


    @Override
    @SuppressWarnings("unchecked")
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        for (AlarmData alarm : alarms)
        {
            if (alarm.id().equals(id))
            {
                // The unchecked cast relies on an id equal to an alarm's id standing for an
                // AlarmData entity.
                return (Entity<V>) alarm;
            }
        }
        // Reached when no supported alarm has an equal id, which includes an event without
        // reminders.
        throw new NoSuchElementException(String.format("No alarm with id %s", id));
    }


    @Override
    @SuppressWarnings("unchecked")
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        // Only AlarmData.TYPE yields alarms, and any other type gets an empty iterator. The double
        // cast through Iterator<?> is needed because the element types cannot be converted
        // directly.
        return AlarmData.TYPE.equals(type) ? (Iterator<? extends Entity<V>>) (Iterator<?>) alarms.iterator() : EmptyIterator.instance();
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        // Every id lookup fails, since this directory contains no directories.
        throw new NoSuchElementException("Alarms have no sub-directories");
    }


    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        // Empty for every type, matching directory(), which always throws.
        return EmptyIterator.instance();
    }


    @Override
    public Iterator<Transaction<Alarms>> transactions(TreeTransformation<Alarms> transformation)
    {
        // alarms are written through the editors of their instance, see AndroidExistingInstanceEditor
        throw new UnsupportedOperationException("Alarms are edited through their instance");
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        // Yields the ids in the order the reminder rows are iterated, again only for supported
        // actions.
        return new org.dmfs.jems.iterator.decorators.Mapped<>(AlarmData::id, alarms.iterator());
    }
}

/*
 * Presents the server's calendar home as a tree that is written but not read: it has no entities,
 * a fixed version, and refuses to be opened as directories. transactions maps each operation of a
 * transformation to a transaction that applies it to one shared CalendarHomeEditor. That editor
 * gives out a CalDavCalendarEditor for each calendar id and flushes the writes queued in the
 * backend when it is committed.
 */
package com.meltarix.davsync.syncframework.caldav.calendarcollection;

import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.calendars.CalDavCalendarEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.iterator.decorators.Mapped;

import java.util.Iterator;
import java.util.NoSuchElementException;


/**
 * The calendar home on the CalDAV server as the target of the device's changes. Calendars are neither created nor deleted on the
 * server; their events are edited through a {@link CalDavCalendarEditor} per calendar href.
 */
public final class CalDavCalendarCollection implements CalendarCollection
{
    private final DavBackend backend;


    public CalDavCalendarCollection(DavBackend backend)
    {
        this.backend = backend;
    }


    @Override
    public Id<CalendarCollection> id()
    {
        return CalendarCollection.ID;
    }


    @Override
    public String version()
    {
        // A fixed string, since no state of the home is read from the server.
        return "none";
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Always false, in line with the empty entities and the empty id iterator.
        return false;
    }


    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        throw new NoSuchElementException("The calendar home has no entities");
    }


    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        return EmptyIterator.instance();
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        // the server side is only a target, the device's change sets do not read it
        throw new UnsupportedOperationException("The calendars of the server are read by CalDavCalendarCollectionChangeSet");
    }


    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        throw new UnsupportedOperationException("The calendars of the server are read by CalDavCalendarCollectionChangeSet");
    }


    @Override
    public Iterator<Transaction<CalendarCollection>> transactions(TreeTransformation<CalendarCollection> transformation)
    {
        // One editor serves every transaction from this call, so they all write through the same
        // backend and its write queue.
        TreeEditor<CalendarCollection> editor = new CalendarHomeEditor(backend);
        // Each transaction applies its operation only when it is run, not when it is mapped.
        return new Mapped<>(operation -> () -> operation.apply(editor), transformation);
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        return EmptyIterator.instance();
    }


    /**
     * Hands out the editor of a calendar; writes of its events are flushed when the home is committed.
     */
    private static final class CalendarHomeEditor implements TreeEditor<CalendarCollection>
    {
        private final DavBackend backend;


        private CalendarHomeEditor(DavBackend backend)
        {
            this.backend = backend;
        }


        @Override
        public void delete()
        {
            throw new UnsupportedOperationException("The calendar home can't be deleted");
        }


        @Override
        public <V> void deleteEntity(Id<V> id)
        {
            throw new UnsupportedOperationException("The calendar home has no entities");
        }


        @Override
        public void deleteEntity(HashId id)
        {
            throw new UnsupportedOperationException("The calendar home has no entities");
        }


        @Override
        public <V> void putEntity(Entity<V> entity)
        {
            throw new UnsupportedOperationException("The calendar home has no entities");
        }


        @SuppressWarnings("unchecked")
        @Override
        public <V> TreeEditor<V> subtreeEditor(Id<V> id)
        {
            // Only calendars can be opened below the home; their events are edited through the
            // returned calendar editor.
            if (!Calendar.TYPE.equals(id.type()))
            {
                throw new IllegalArgumentException(String.format("Unsupported type %s", id.type()));
            }
            // The cast is unchecked; the type check above is what makes V a calendar.
            return (TreeEditor<V>) new CalDavCalendarEditor<>(backend, id);
        }


        @Override
        public void commit(String version, OnCommitCallback<CalendarCollection> callback)
        {
            // The version and callback are not used; commit only sends the queued writes, and a
            // failing write surfaces as DavBackendException.
            backend.flush();
        }
    }
}

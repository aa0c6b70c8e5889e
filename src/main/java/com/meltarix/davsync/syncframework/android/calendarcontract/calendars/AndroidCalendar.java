/*
 * Wraps one calendar row from Android's calendar provider as a sync-tree node. The row itself is
 * its only entity, and its events, grouped by the sync_data2 column, are its subdirectories.
 * directory and directories query event rows scoped to this calendar with one shared projection,
 * skip rows whose lastSynced column equals 1, and hand each group of rows to AndroidEvent together
 * with the view factory. The version comes from CAL_SYNC1 and the id from _SYNC_ID of the same
 * row, while transactions and plain iteration throw UnsupportedOperationException.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendars;

import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.entities.CalendarRowEntity;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidEvent;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.projections.FullEventProjection;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.CalendarEntity;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.dmfs.android.calendarpal.views.CalendarScoped;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.predicates.Not;
import org.dmfs.android.contentpal.predicates.NotNull;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.contentpal.views.Sorted;
import org.dmfs.iterators.EmptyIterator;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.iterable.decorators.Clustered;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.single.combined.Backed;

/**
 * {@link Calendar} implementation for Android's content provider based calendar storage.
 * <p>
 * It provides the calendar itself as a {@link CalendarEntity} and the events of the calendar as directories of the type
 * {@link Event#TYPE}.
 * <p>
 * {@link #id()} returns the calendar's "_sync_id" column as a {@link StringId} of {@link Calendar#TYPE}.
 * </p>
 */
public final class AndroidCalendar implements Calendar
{
    /**
     * The {@link SyncViewFactory} to create further views like events.
     */
    private final SyncViewFactory viewFactory;

    /**
     * The {@link RowSnapshot} representing the calendar.
     */
    private final RowSnapshot<Calendars> calendarRow;

    /**
     * The {@link Projection} to query values of an event.
     */
    private final static Projection<Events> EVENT_PROJECTION = new FullEventProjection();


    /**
     * Creates a new {@link AndroidCalendar}.
     *
     * @param viewFactory
     *         The {@link SyncViewFactory} to create further views like events.
     * @param calendarRow
     *         The {@link RowSnapshot} representing the calendar.
     */
    public AndroidCalendar(SyncViewFactory viewFactory, RowSnapshot<Calendars> calendarRow)
    {
        this.viewFactory = viewFactory;
        this.calendarRow = calendarRow;
    }


    @Override
    public String version()
    {
        // Backed falls back to an empty string when CAL_SYNC1 is absent, so a calendar without
        // that value still reports a version instead of failing.
        return new Backed<>(calendarRow.values().data(Calendars.CAL_SYNC1, f -> f), "").value();
    }


    @Override
    public Iterator<Transaction<Calendar>> transactions(TreeTransformation<Calendar> transformation)
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Only the single calendar entity id is recognised here; event ids give false, even though
        // directory can resolve them.
        return id.equals(CalendarEntity.ID);
    }


    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        if (!id.equals(CalendarEntity.ID))
        {
            throw new NoSuchElementException("Unsupported Entity Type " + id.type());
        }
        // The unchecked cast depends on the check above: only CalendarEntity.ID reaches this line,
        // so V is the calendar entity's value type.
        return (Entity<V>) new CalendarRowEntity(calendarRow);
    }


    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        if (type.equals(CalendarEntity.TYPE))
        {
            // Delegates to entity, so the iterator holds exactly one new CalendarRowEntity; any
            // other type yields an empty iterator.
            return new SingletonIterator(entity(CalendarEntity.ID));
        }
        else
        {
            return EmptyIterator.instance();
        }
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        if (!Event.TYPE.equals(id.type()))
        {
            // A non-event id raises UnsupportedOperationException, not the declared
            // NoSuchElementException, so callers must expect both.
            throw new UnsupportedOperationException("AndroidCalendar supports only Event subdirectories.");
        }
        // Frozen keeps the queried rows so the emptiness check and AndroidEvent work on the same
        // set. The id's string form is matched against sync_data2, so an event with a master and
        // two exceptions yields three rows here.
        Iterable<RowSnapshot<Events>> instances = new Frozen<>(
                new QueryRowSet<>(
                        new CalendarScoped(calendarRow, viewFactory.events()),
                        EVENT_PROJECTION,
                        new AllOf(
                                new Not(new EqArg("lastSynced", 1)),
                                new EqArg(Events.SYNC_DATA2, id.toString()))));

        // When there is no instance with the sync_data2 being the same as the directories id,
        // the directory with the given ID does not exist.
        if (!instances.iterator().hasNext())
        {
            throw new NoSuchElementException(String.format("No event with the given ID %s found", id));
        }
        // All matching rows become one AndroidEvent, so master and exceptions are handled as a
        // single directory.
        return (Directory<V>) new AndroidEvent(viewFactory, instances);
    }


    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        if (!Event.TYPE.equals(type))
        {
            // Only event directories exist; any other type yields nothing rather than an error.
            return EmptyIterator.instance();
        }

        // Rows lacking sync_data2 or _SYNC_ID are left out, so events that were never uploaded do
        // not appear. Sorting by sync_data2 is needed because Clustered groups only adjacent equal
        // keys: unsorted keys A, B, A would give three clusters instead of two.
        Iterable<RowSnapshot<Events>> result = new Frozen<>( //
                new QueryRowSet<>(//
                        new Sorted<>(Events.SYNC_DATA2, //
                                new CalendarScoped(calendarRow, viewFactory.events())), //
                        EVENT_PROJECTION, //
                        new AllOf( //
                                new NotNull(Events.SYNC_DATA2),
                                new NotNull(Events._SYNC_ID),
                                new Not(new EqArg("lastSynced", 1)))));

        // Each cluster of rows sharing one sync_data2 value becomes one AndroidEvent. The double
        // cast goes through Directory<?> so the event directory can be returned as Directory<V>.
        return new Mapped<Iterable<RowSnapshot<Events>>, Directory<V>>( //
                event -> (Directory<V>) (Directory<?>) new AndroidEvent(viewFactory, event), //
                new Clustered<>( //
                        new By<>(snapshot -> snapshot.values().data(Events.SYNC_DATA2, f -> f).value()),
                        result)).iterator();
    }


    @Override
    public Id<Calendar> id()
    {
        // Reads _SYNC_ID without a fallback, unlike version, so this calendar row is expected to
        // have a sync id.
        return new StringId<>(Calendar.TYPE, calendarRow.values().data(Calendars._SYNC_ID, f -> f).value());
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}

/*
 * Presents the account's Android calendars as the root of a sync tree. At this level it holds no
 * entities, only Calendar-typed directories, each an AndroidCalendar built from a calendars row.
 * directory() looks up one calendar by sync id, while directories() lists every calendar of the
 * account sorted by sync id. transactions() turns a tree transformation into transactions that all
 * run against one editor created for that call. The collection reports no ids, contains nothing,
 * and has the fixed version "none".
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendarcollection;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.AndroidCalendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.predicates.AccountEq;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.contentpal.views.Sorted;
import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.decorators.Mapped;

public final class AndroidCalendarCollection implements CalendarCollection
{
    /**
     * directory() and directories() both use this column set, so every AndroidCalendar they build
     * gets a snapshot with the same columns.
     */
    private final static MultiProjection<CalendarContract.Calendars> CALENDAR_PROJECTION =
        new MultiProjection<>(CalendarContract.Calendars._SYNC_ID, CalendarContract.Calendars.NAME, CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.CAL_SYNC1,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL);

    /**
     * Passed to each AndroidCalendar and to the editor.
     */
    private final SyncViewFactory viewFactory;
    private final OperationsQueue queue;
    /**
     * Used with the account to query the provider's calendars and handed to the editor.
     */
    private final ContentProviderClient client;
    private final Account account;


    public AndroidCalendarCollection(SyncViewFactory viewFactory, OperationsQueue queue, ContentProviderClient client, Account account)
    {
        this.viewFactory = viewFactory;
        this.queue = queue;
        this.client = client;
        this.account = account;
    }


    @Override
    public Id<CalendarCollection> id()
    {
        return CalendarCollection.ID;
    }


    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        // Fails for every id because the collection itself stores no entities; entities(),
        // iterator() and contains() agree by returning nothing.
        throw new NoSuchElementException("AndroidCalendarCollection maintains no entities.");
    }


    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        return EmptyIterator.instance();
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        // Only Calendar-typed ids are served; any other type throws here instead of querying.
        if (!Calendar.TYPE.equals(id.type()))
        {
            throw new NoSuchElementException(String.format("No directory of type %s present", id.type()));
        }
        else
        {
            // Matches on _SYNC_ID, so id.toString() must equal the stored sync id. Like
            // directories(), this query only considers calendars of this account.
            QueryRowSet<CalendarContract.Calendars> queriedCalendars = new QueryRowSet<>(new org.dmfs.android.calendarpal.views.Calendars(client), CALENDAR_PROJECTION,
                new AllOf<>(new AccountEq<>(account), new EqArg<>(CalendarContract.Calendars._SYNC_ID, id.toString())));

            // If several rows share the sync id, only the first is used. If none matches, the
            // optional is absent and value() fails instead of returning null. The cast to
            // Directory<V> depends on the type check above.
            return (Directory<V>) new Mapped<>(
                snapshot -> new AndroidCalendar(viewFactory, (RowSnapshot<CalendarContract.Calendars>) snapshot),
                new First<>(queriedCalendars))
                .value();
        }
    }


    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        // An unsupported type gives an empty iterator, unlike directory(), which throws.
        if (!Calendar.TYPE.equals(type))
        {
            return EmptyIterator.instance();
        }
        else
        {
            // The view is sorted by _SYNC_ID, so calendars come out in a stable order from one
            // call to the next. Each row snapshot is wrapped in an AndroidCalendar as the iterator
            // advances.
            return new org.dmfs.jems.iterable.decorators.Mapped<>(
                snapshot -> (Directory<V>) new AndroidCalendar(viewFactory, snapshot),
                new Frozen<>(
                    new QueryRowSet<>(new Sorted<>(CalendarContract.Calendars._SYNC_ID, new org.dmfs.android.calendarpal.views.Calendars(client)), CALENDAR_PROJECTION, new AccountEq<>(account)))
            ).iterator();
        }
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        // No ids are listed at this level, consistent with contains() returning false.
        return EmptyIterator.instance();
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        return false;
    }


    @Override
    public String version()
    {
        // Fixed version; AndroidCalendarCollectionChangeSet also passes "none" when it applies
        // calendar change sets.
        return "none";
    }


    @Override
    public Iterator<Transaction<CalendarCollection>> transactions(TreeTransformation<CalendarCollection> transformation)
    {
        // One editor serves every transaction from this call. A new calendar row that it records
        // through subtreeEditor is therefore found again by later transactions of the same
        // transformation.
        final AndroidCalendarCollectionEditor editor = new AndroidCalendarCollectionEditor(queue, client, account, viewFactory);
        // Each operation is wrapped lazily, so it only reaches the editor when its transaction is
        // run, not when the iterator advances.
        return new org.dmfs.jems.iterator.decorators.Mapped<>(
            operation -> () -> operation.apply(editor),
            transformation);
    }

}

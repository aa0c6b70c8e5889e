/*
 * Builds the change set for the whole calendar collection from every calendar row that the view
 * factory exposes. Each row becomes an AndroidCalendarChangeSet, which ApplyChangeSetOperations
 * turns into operations with the version "none". The operation iterators of all calendars are then
 * chained into one tree transformation.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendarcollection;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.AndroidCalendarChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.predicates.AnyOf;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.iterator.decorators.Mapped;

public final class AndroidCalendarCollectionChangeSet implements ChangeSet<CalendarCollection>
{
    private final OperationsQueue queue;
    private final SyncViewFactory viewFactory;


    public AndroidCalendarCollectionChangeSet(OperationsQueue queue, SyncViewFactory viewFactory)
    {
        this.queue = queue;
        this.viewFactory = viewFactory;
    }


    @Override
    public Id<CalendarCollection> id()
    {
        return CalendarCollection.ID;
    }


    @Override
    public TreeTransformation<CalendarCollection> treeTransformation()
    {
        // Only _ID and _SYNC_ID are read for each calendar row.
        QueryRowSet<CalendarContract.Calendars> calendars = new QueryRowSet<>(viewFactory.calendars(),
            new MultiProjection<>(CalendarContract.Calendars._ID, CalendarContract.Calendars._SYNC_ID), new AnyOf<>());
        // Serialized joins the per-calendar iterators end to end, so all operations of one
        // calendar come before those of the next. The query's iterator is consumed as the
        // transformation is iterated, not when this method returns. The version "none" matches
        // AndroidCalendarCollection.version().
        return new TreeTransformation.DelegatingTreeTransformation<>(new Serialized(
            new Mapped<>(
                snapshot -> new ApplyChangeSetOperations(new AndroidCalendarChangeSet(queue, viewFactory, snapshot), "none"),
                calendars.iterator())));
    }
}

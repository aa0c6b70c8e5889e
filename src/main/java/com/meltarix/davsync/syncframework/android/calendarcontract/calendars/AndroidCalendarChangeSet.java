package com.meltarix.davsync.syncframework.android.calendarcontract.calendars;

import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidNewEventChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidSyncedEventChangeSet;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.projections.FullEventProjection;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.Case;
import com.meltarix.davsync.syncframework.defaults.Default;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryTransformation;
import com.meltarix.davsync.syncframework.defaults.IsDeleted;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.defaults.Switch;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.TreeOperation;

import java.util.Iterator;

import org.dmfs.android.calendarpal.events.Clean;
import org.dmfs.android.calendarpal.views.CalendarScoped;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.batches.Yieldable;
import org.dmfs.android.contentpal.operations.Delete;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.AnyOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.predicates.In;
import org.dmfs.android.contentpal.predicates.IsNull;
import org.dmfs.android.contentpal.predicates.Not;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.contentpal.views.Sorted;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.decorators.Clustered;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.adapters.FirstPresent;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.jems.single.combined.Backed;

/**
 * A {@link ChangeSet} for Android's content provider based calendar storage.
 */
public final class AndroidCalendarChangeSet implements ChangeSet<Calendar>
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
     * The {@link OperationsQueue} to interact with the content provider.
     */
    final OperationsQueue queue;

    /**
     * Only the columns the deletion stage needs: _id to delete and exclude rows, sync_data2 to
     * cluster and to identify the event.
     */
    private final static Projection<Events> DELETED_EVENT_PROJECTION = new MultiProjection<>(//
            Events._ID, //
            Events.DELETED, //
            Events.SYNC_DATA2, //
            Events.SYNC_DATA1);


    /**
     * Creates a new {@link AndroidCalendarChangeSet}.
     *
     * @param queue
     *         The {@link OperationsQueue} to apply the operations.
     * @param viewFactory
     *         The {@link SyncViewFactory} to create further views like events.
     * @param calendarRow
     *         The {@link RowSnapshot} representing the calendar.
     */
    public AndroidCalendarChangeSet(OperationsQueue queue, SyncViewFactory viewFactory, RowSnapshot<Calendars> calendarRow)
    {
        this.queue = queue;
        this.viewFactory = viewFactory;
        this.calendarRow = calendarRow;
    }


    @Override
    public Id<Calendar> id()
    {
        // Same id as AndroidCalendar.id(), so a change set and its calendar match up.
        return new StringId<>(Calendar.TYPE, calendarRow.values().data(Calendars._SYNC_ID, f -> f).value());
    }


    /**
     * Rows split into three disjoint groups. Deleted master rows (original_id null) that have a
     * sync_data2 value, with the rows that refer to them, go to the deletion stage. Their _ids are excluded from the
     * dirty-or-deleted query, so no row is handled twice. The remaining rows split on sync_data2.
     * Rows with a value are already synced and are clustered by it; the view is sorted by
     * sync_data2, and Clustered needs that because it only groups adjacent rows. Rows without a
     * value are new and are clustered by original_id, falling back to _id, so a new master and its
     * exceptions form one event; deleted ones among them were never on the server and are only
     * removed here.
     */
    @Override
    public TreeTransformation<Calendar> treeTransformation()
    {
        /**
         * This transformation is based on several stages. Each stage gets an iterator over a different subset of changes, called input or source, and
         * provides its own individual transformation for it.
         */

        // The events of this calendar, sorted by sync_data2. All stages query this view.
        View<Events> originalEvents = new Sorted<>(Events.SYNC_DATA2, new CalendarScoped(calendarRow, viewFactory.events()));

        // Deleted master events (original_id is null) that have a sync_data2 value, clustered by sync_data2
        Iterable<Iterable<RowSnapshot<Events>>> allDeletedRecurrences = new Clustered<>( //
                new By<>(snapshot -> (String) snapshot.values().data(Events.SYNC_DATA2, f -> f).value()), //
                new Frozen<Events>( //
                        new QueryRowSet<>( //
                                originalEvents, //
                                DELETED_EVENT_PROJECTION, //
                                new AllOf( //
                                        new IsNull("original_id"), //
                                        new Not(new IsNull(Events.SYNC_DATA2)), //
                                        new IsDeleted()))));

        // Each deleted master event joined with the rows referring to it by original_id
        Iterable<Iterable<RowSnapshot<Events>>> allChangesByRecurrences = new Mapped<>( //
                matchingRecurrences -> new Joined<RowSnapshot<Events>>( //
                        new SingletonIterable<>(new First<>(matchingRecurrences).value()), //
                        new Frozen<>(new QueryRowSet<>( //
                                originalEvents, //
                                DELETED_EVENT_PROJECTION, //
                                new In<>("original_id", new Mapped<>(row -> row.values().data(Events._ID, f -> f).value(), matchingRecurrences))))), //
                allDeletedRecurrences);

        // The row ids of all rows handled by the deletion stage
        Iterable<String> deletedEventIds = new Mapped<>( //
                snapshot -> (String) snapshot.values().data(Events._ID, f -> f).value(), //
                new Joined<>(allChangesByRecurrences));

        // All other events that are dirty or deleted
        Iterable<RowSnapshot<Events>> allDirtyEvents = new Frozen<>( //
                new QueryRowSet<>( //
                        originalEvents, //
                        new FullEventProjection(), //
                        new AllOf( //
                                new Not(new In<>(Events._ID, deletedEventIds)), //
                                new AnyOf( //
                                        new EqArg<>(Events.DIRTY, "1"), //
                                        new IsDeleted()))));

        // From this we can determine events that are already synced
        Iterable<Iterable<RowSnapshot<Events>>> syncedEvents = new Clustered<>( //
                new By<>(snapshot -> (String) snapshot.values().data(Events.SYNC_DATA2, f -> f).value()), //
                new Sieved<>( //
                        snapshot -> snapshot.values().data(Events.SYNC_DATA2, f -> f).isPresent(), //
                        allDirtyEvents));

        // Events recurrences (possible including the master event) that need to be inserted (have not been synced yet)
        Iterable<Iterable<RowSnapshot<Events>>> newRecurrences = new Clustered<>( //
                new By<>(snapshot -> (String) new FirstPresent<>( //
                        snapshot.values().data(Events.ORIGINAL_ID, f -> f), //
                        snapshot.values().data(Events._ID, f -> f)).value()), //
                new Sieved<>( //
                        snapshot -> !snapshot.values().data(Events.SYNC_DATA2, f -> f).isPresent()
                                && !new Backed<>(snapshot.values().data(Events.DELETED, "1"::equals), false).value(), //
                        allDirtyEvents));

        // Deleted events that were never synced exist on this side only, so their rows are just removed
        Iterable<RowSnapshot<Events>> deletedNewEvents = new Sieved<>( //
                snapshot -> !snapshot.values().data(Events.SYNC_DATA2, f -> f).isPresent()
                        && new Backed<>(snapshot.values().data(Events.DELETED, "1"::equals), false).value(), //
                allDirtyEvents);

        // Stages run in this order: local removals, new events, then already synced events, then deletions. Each
        // cluster becomes one transformation. For synced clusters the base version is sync_data1
        // of the first row in the cluster; new events have no prior version and use "n/a".
        Iterator<TreeOperation<Calendar>> transformations = new Serialized( //
                new Serialized( //
                        // local removals, one transformation of one operation
                        new SingletonIterator<>(new SingletonIterator<TreeOperation<Calendar>>(
                                editor -> queue.enqueue(new Mapped<>(event -> new Delete<>(event), deletedNewEvents)))),
                        // new events
                        new org.dmfs.jems.iterator.decorators.Mapped<>( //
                                recurrences -> new ApplyChangeSetOperations<>( //
                                        new AndroidNewEventChangeSet(queue, viewFactory, recurrences), //
                                        "n/a", //
                                        new OnCommitCallback<Event>()
                                        {
                                            // Writes the id received on commit into sync_data2 of
                                            // every row in the cluster and clears the dirty flag.
                                            // Later runs then treat these rows as synced instead
                                            // of inserting them again.
                                            @Override
                                            public void onCommit(Id<Event> id, String finalVersion)
                                                    throws RemoteException, OperationApplicationException
                                            {
                                                // On commit, mark every event (recurrence) clean and put the sync id and updated version to it.
                                                queue.enqueue(new Yieldable<>(
                                                        new Mapped<>(
                                                                existingEvent ->
                                                                        new Put<>(existingEvent,
                                                                                new Composite<>(
                                                                                        new Clean(),
                                                                                        new CharSequenceRowData<>(Events.SYNC_DATA2, id.toString()),
                                                                                        new CharSequenceRowData<>(Events.SYNC_DATA1, finalVersion))),
                                                                recurrences)
                                        ));
                                            }


                                            // Nothing is enqueued on error, so the rows stay dirty
                                            // and without sync_data2 and are picked up again by
                                            // the next run.
                                            @Override
                                            public void onError(Throwable e)
                                            {
                                            }
                                        }),
                                // input
                                newRecurrences.iterator()),
                        // already synced events
                        new org.dmfs.jems.iterator.decorators.Mapped<>( //
                                recurrences -> new ApplyChangeSetOperations<>( //
                                        new AndroidSyncedEventChangeSet(queue, viewFactory, recurrences), //
                                        new First<>(recurrences).value().values().data(Events.SYNC_DATA1, f -> f).value(), //
                                        new OnCommitCallback<Event>()
                                        {
                                            // Rows of an already synced event are updated or
                                            // removed only after the commit has been confirmed.
                                            @Override
                                            public void onCommit(Id<Event> id, String version)
                                                    throws RemoteException, OperationApplicationException
                                            {
                                                // A row counts as deleted only when DELETED is "1";
                                                // a missing value counts as not deleted. Other rows
                                                // are cleaned and get the id again. sync_data1 is
                                                // written only for a non-null version, so a null
                                                // version keeps the stored one.
                                                queue.enqueue(
                                                        new Mapped<>( //
                                                                new Switch<>( //
                                                                        // deleted events are removed
                                                                        new Case<>(
                                                                                event -> new Backed<>(event.values().data(Events.DELETED, "1"::equals), false).value(),
                                                                                Delete::new),
                                                                        // all other events are marked clean and get the sync id and the version
                                                                        new Default<>(event -> new Put<>(event, //
                                                                                new Composite<>(
                                                                                        new Present<>(new Clean()),
                                                                                        new Present<>(new CharSequenceRowData<>(Events.SYNC_DATA2, id.toString())),
                                                                                        // remember the version in the sync_data1 field
                                                                                        new org.dmfs.jems.optional.decorators.Mapped<>(value -> new CharSequenceRowData<>(Events.SYNC_DATA1, value), new NullSafe<>(version))
                                                                                )))),
                                                                recurrences)
                                        );
                                            }


                                            // Rows are left as they are, so the same cluster is
                                            // processed again on the next run.
                                            @Override
                                            public void onError(Throwable e)
                                            {
                                            }
                                        }),
                                // input
                                syncedEvents.iterator()),
                        // The final deletion stage.
                        new org.dmfs.jems.iterator.decorators.Mapped<>( //
                                deleteTransformation -> new DeleteSubDirectoryTransformation<>( //
                                        // the id of the deleted event
                                        new StringId<>(Event.TYPE, new First<>(new Mapped<>( //
                                                data -> data.values().data(Events.SYNC_DATA2, f -> f).value(), //
                                                deleteTransformation)).value()), //
                                        // delete all rows of the event on commit
                                        new OnCommitCallback<Event>()
                                        {
                                            // The event id is sync_data2 of the first row of the
                                            // cluster. On commit, every row of the cluster is
                                            // removed locally, including rows joined in by
                                            // original_id.
                                            @Override
                                            public void onCommit(Id<Event> id, String version)
                                                    throws RemoteException, OperationApplicationException
                                            {
                                                // Plain deletes with no yield points, unlike the
                                                // batch enqueued for new events.
                                                queue.enqueue(new Mapped<>(event -> new Delete<>(event), deleteTransformation));
                                            }


                                            // Nothing is deleted on error, so the deleted rows
                                            // remain and are sent again on the next run.
                                            @Override
                                            public void onError(Throwable e)
                                            {
                                            }
                                        }),
                                // input
                                allChangesByRecurrences.iterator())
                )
        );

        // Exposes the serialized stages as a single transformation.
        return new TreeTransformation.DelegatingTreeTransformation<>(transformations);
    }
}

/*
 * Presents the account's calendars in Android's calendar provider as a directory and change set.
 * It writes through a contentpal operations queue that prepare, the directory and the change set
 * all share. Before syncing, prepare repairs local rows: master events without a UID get one, and
 * overrides not yet marked as synced copy the UID and sync data of their synced parent event.
 * prepare flushes its own operations; operations enqueued later by the directory or change set are
 * applied by queue flushes such as the one in commit.
 */
package com.meltarix.davsync.syncservice.caldav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendarcollection.AndroidCalendarCollection;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendarcollection.AndroidCalendarCollectionChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncservice.SyncSource;
import com.meltarix.davsync.syncservice.utils.AndroidCalendarSyncViewFactory;
import com.meltarix.davsync.syncservice.utils.MapCollected;
import com.meltarix.davsync.syncservice.utils.contentpal.UpdateUidOperation;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.batches.Yieldable;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.IdIn;
import org.dmfs.android.contentpal.predicates.IsNull;
import org.dmfs.android.contentpal.predicates.NotNull;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.queues.BasicOperationsQueue;
import org.dmfs.android.contentpal.rowdata.SnapshotRowData;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.syncstate.SyncState;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.optional.adapters.MapEntry;
import org.dmfs.jems.single.elementary.Collected;

/**
 * A {@link SyncSource} that synchronises with Android's {@link CalendarContract}.
 */
public final class CalendarContractSource implements SyncSource<CalendarCollection>
{
    /**
     * The {@link Predicate} that selects all original events that have no uuid, yet.
     */
    private static final Predicate<CalendarContract.Events> MASTER_EVENTS_WITHOUT_UID_PREDICATE = new AllOf<>(
            new IsNull<>(CalendarContract.Events.UID_2445),
            new IsNull<>(CalendarContract.Events.ORIGINAL_ID));

    /**
     * The {@link Predicate} that selects all overrides that don't have a sync mark yet, i.e. seem to be not yet synced.
     */
    private static final Predicate<CalendarContract.Events> UNSYNCED_OVERRIDES_PREDICATE = new AllOf<>(
            new NotNull<>(CalendarContract.Events.ORIGINAL_ID),
            new IsNull<>(CalendarContract.Events.SYNC_DATA2));

    /**
     * The {@link Projection} to copy the data of one override to another.
     */
    private static final Projection<CalendarContract.Events> OVERRIDE_VALE_COPY_PROJECTION = new MultiProjection<>(
            CalendarContract.Events.UID_2445,
            CalendarContract.Events.SYNC_DATA2,
            CalendarContract.Events.SYNC_DATA1);


    /**
     * Provider client used by the queue, the view factory and the directory.
     */
    private final ContentProviderClient providerClient;
    /**
     * Account whose calendars are synced; it is also passed to each UID update and to the
     * directory.
     */
    private final Account account;
    /**
     * Single queue shared by prepare, the directory and the change set, so their writes are
     * batched together.
     */
    private final OperationsQueue queue;
    private final SyncViewFactory viewFactory;


    /**
     * Create an {@link CalendarContract} based source for the given {@link Account}.
     *
     * @param providerClient
     *         The {@link ContentProviderClient} for the {@link CalendarContract}.
     * @param account
     *         The {@link Account} of the calendars to sync with the server.
     */
    public CalendarContractSource(ContentProviderClient providerClient, Account account)
    {
        this.providerClient = providerClient;
        this.account = account;
        // Operations are buffered and applied to the provider client in batches, with 256 * 1024 =
        // 262144 as the queue's size limit.
        this.queue = new BasicOperationsQueue(providerClient, 256 * 1024);
        // Built from the same account and client; every query in this class runs on its event
        // view.
        this.viewFactory = new AndroidCalendarSyncViewFactory(account, providerClient);
    }


    /**
     * Enqueues UID assignments for master events, then links unsynced overrides to synced parents.
     * The overrides are wrapped in Frozen so one query result serves both to collect parent ids
     * and to build the updates. Parents are keyed by their _ID as a string, and each override
     * looks up its ORIGINAL_ID string. For example, override 12 with ORIGINAL_ID 5, whose parent
     * row 5 has SYNC_DATA2 set, gets a Put copying UID_2445, SYNC_DATA2 and SYNC_DATA1 into row
     * 12. If the parent lacks SYNC_DATA2, MapEntry is absent, PresentValues drops the override,
     * and it waits for a later run.
     */
    @Override
    public boolean prepare(Context context, SyncState syncState, Bundle extras, SyncResult syncResult)
            throws RemoteException, OperationApplicationException
    {

        // make sure all master events without uuid are assigned a uuid number
        this.queue.enqueue(
                new Yieldable<>(
                        new Mapped<>(
                                snapshot -> new UpdateUidOperation(this.account, snapshot),
                                new QueryRowSet<>(
                                        this.viewFactory.events(),
                                        new MultiProjection<>(BaseColumns._ID),
                                        MASTER_EVENTS_WITHOUT_UID_PREDICATE))));

        // make sure all new overrides have the same sync mark

        // (1) load all the unsynced overrides
        Frozen<CalendarContract.Events> overrides = new Frozen<>(
                new QueryRowSet<>(
                        this.viewFactory.events(),
                        new MultiProjection<>(
                                BaseColumns._ID,
                                CalendarContract.Events.ORIGINAL_ID),
                        UNSYNCED_OVERRIDES_PREDICATE));

        // (2) load the synced parents of these overrides, mapped by their ids
        Map<String, RowSnapshot<CalendarContract.Events>> parentSyncMarks = new MapCollected<>(
                snapshot -> snapshot.values().data(BaseColumns._ID, value -> value).value(),
                new QueryRowSet<>(
                        this.viewFactory.events(),
                        new MultiProjection<>(
                                BaseColumns._ID,
                                CalendarContract.Events.UID_2445,
                                CalendarContract.Events.SYNC_DATA2,
                                CalendarContract.Events.SYNC_DATA1),
                        new AllOf<>(
                                new IdIn<>(
                                        new Collected<>(
                                                HashSet::new,
                                                new Mapped<>(
                                                        snapshot -> snapshot.values().data(
                                                                CalendarContract.Events.ORIGINAL_ID,
                                                                Long::parseLong).value(),
                                                        overrides)).value()),
                                new NotNull<>(CalendarContract.Events.SYNC_DATA2)))).value();

        // (3) set the uid and syncmark of the overrides
        this.queue.enqueue(
                new Yieldable<>(
                        new PresentValues<>(
                                new Mapped<>(
                                        snapshot -> new org.dmfs.jems.optional.decorators.Mapped<>(
                                                parent -> new Put<>(
                                                        snapshot,
                                                        new SnapshotRowData<>(OVERRIDE_VALE_COPY_PROJECTION, parent.values())),
                                                new MapEntry<>(
                                                        parentSyncMarks,
                                                        snapshot.values().data(
                                                                CalendarContract.Events.ORIGINAL_ID,
                                                                value -> value).value())),
                                        overrides))));

        // Applies the UID assignments and override updates before the directory and change set
        // read the rows.
        this.queue.flush();

        // Always returns true, so the calendar side never stops a sync here; provider errors leave
        // as exceptions instead.
        return true;
    }


    @Override
    public void commit() throws ProtocolException, ProtocolError, IOException, RemoteException, OperationApplicationException
    {
        // Applies whatever the directory and change set enqueued during the sync.
        this.queue.flush();
    }


    @Override
    public Directory<CalendarCollection> directory(SyncState syncState) throws ProtocolException, ProtocolError, IOException
    {
        // Shares the queue, so its writes are applied on a queue flush, such as the one in commit.
        return new AndroidCalendarCollection(
                this.viewFactory,
                this.queue,
                this.providerClient,
                this.account);
    }


    @Override
    public ChangeSet<CalendarCollection> changeSet(Directory<CalendarCollection> target, SyncState syncState) throws ProtocolException, ProtocolError, IOException, RemoteException
    {
        // Unlike the directory, this needs only the queue and view factory; the target directory
        // and SyncState are not used.
        return new AndroidCalendarCollectionChangeSet(
                this.queue,
                this.viewFactory);
    }

}

/*
 * Edits a calendar row that already exists in the Android calendar provider, turning tree-editor
 * calls into content operations that reach the shared OperationsQueue only in commit. delete and
 * putEntity each store one pending Delete or Put for the calendar row, and the later call replaces
 * the earlier one. subtreeEditor looks up an event of this calendar by its SYNC_DATA2 value and
 * returns an editor for that row, or for a new event when no row matches. commit enqueues the
 * pending operation together with a version update, which it leaves out after a delete or when the
 * stored version already matches.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendars;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.rowdata.Versioned;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidExistingEventEditor;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidNewEventEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.CalendarEntity;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.Locale;

import org.dmfs.android.calendarpal.calendars.Accessible;
import org.dmfs.android.calendarpal.calendars.Colored;
import org.dmfs.android.calendarpal.calendars.Named;
import org.dmfs.android.calendarpal.calendars.Owned;
import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Delete;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.predicates.Not;
import org.dmfs.android.contentpal.predicates.ReferringTo;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.decorators.Frozen;
import org.dmfs.jems.iterable.elementary.Seq;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.decorators.Sieved;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.jems.single.combined.Backed;

public final class ExistingCalendarEditor implements TreeEditor<Calendar>
{
    private final OperationsQueue queue;
    private final SyncViewFactory syncViewFactory;
    private final RowSnapshot<CalendarContract.Calendars> snapshot;
    private final Account account;
    /**
     * The single calendar-row operation that commit enqueues; it stays absent until delete or
     * putEntity runs, so committing an untouched editor enqueues at most the version update.
     */
    private Optional<Operation<CalendarContract.Calendars>> calendarOperation = Absent.absent();
    /**
     * Set by delete and never cleared; commit reads it to leave out the version Put.
     */
    private boolean isDelete;

    public ExistingCalendarEditor(OperationsQueue queue, SyncViewFactory syncViewFactory,
            RowSnapshot<CalendarContract.Calendars> snapshot, Account account)
    {
        this.queue = queue;
        this.syncViewFactory = syncViewFactory;
        this.snapshot = snapshot;
        this.account = account;
    }

    @Override
    public void delete()
    {
        // Overwrites any Put stored by an earlier putEntity, so the Delete is the operation that
        // commit enqueues.
        this.calendarOperation = new Present<Operation<CalendarContract.Calendars>>(new Delete<>(snapshot));
        this.isDelete = true;
    }

    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        // Rejects any entity whose id type differs from the calendar entity's id type, so the cast
        // below cannot fail.
        if (!CalendarEntity.ID.type().equals(entity.id().type()))
        {
            throw new UnsupportedOperationException(String.format("Can't put entity with ID %s into Calendar",
                    entity.id()));
        }
        CalendarEntity calendar = (CalendarEntity) entity;
        // Builds one Put whose row data joins fixed columns with an optional color. Accessible
        // gets 700 for a writable calendar and 200 otherwise. allowedReminders is formatted with
        // Locale.ENGLISH so the digits always read "0,2", and maxReminders is "5". PresentValues
        // adds Colored only when calendar.color() is present, so a calendar without a color
        // contributes no color data.
        calendarOperation = new Present<Operation<CalendarContract.Calendars>>(new Put<>(snapshot,
                new Composite<CalendarContract.Calendars>(
                        new Joined<RowData<? super CalendarContract.Calendars>>(
                                new Seq<RowData<? super CalendarContract.Calendars>>(new Named(calendar.name()),
                                        new Owned(calendar.ownerAccount()), new Accessible(calendar.writable() ? 700 : 200),
                                        new CharSequenceRowData<>("allowedReminders",
                                                String.format(Locale.ENGLISH, "%d,%d", 0, 2)),
                                        new CharSequenceRowData<>("maxReminders", String.valueOf(5))),
                                new PresentValues(
                                        new Mapped<Integer, Colored>(Colored::new,
                                                calendar.color())))
                )));
    }

    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> fragmentId)
    {
        if (!Event.TYPE.equals(fragmentId.type()))
        {
            throw new UnsupportedOperationException("Calendars only support Event directories");
        }
        // Queries this calendar's events for a row whose SYNC_DATA2 equals fragmentId.toString()
        // and whose LAST_SYNCED is not 1. The first such row becomes an
        // AndroidExistingEventEditor. If nothing matches, Backed falls back to an
        // AndroidNewEventEditor for the same id. value() runs the query here, so the choice is
        // fixed when the subtree editor is created.
        return (TreeEditor<V>) new org.dmfs.jems.single.combined.Backed<TreeEditor<Event>>(
                new Mapped<>(
                        (inRow) -> new AndroidExistingEventEditor(account, syncViewFactory, inRow, snapshot, queue),
                        new First<RowSnapshot<CalendarContract.Events>>(
                                new Frozen<RowSnapshot<CalendarContract.Events>>(
                                        new QueryRowSet<>(syncViewFactory.events(),
                                                EVENT_PROJECTION,
                                                new AllOf<CalendarContract.Events>(
                                                        new ReferringTo<>(CalendarContract.Events.CALENDAR_ID, snapshot),
                                                        new EqArg<>(CalendarContract.Events.SYNC_DATA2, fragmentId.toString()),
                                                        new Not<>(new EqArg<>(CalendarContract.Events.LAST_SYNCED, 1))))))),
                () -> new AndroidNewEventEditor(account, snapshot, queue, (Id) fragmentId)).value();
    }

    @Override
    public void commit(String version, OnCommitCallback<Calendar> callback) throws RemoteException, OperationApplicationException
    {
        // Enqueues up to two operations in one call: the stored calendar operation, if any, and a
        // Put of Versioned(version). The version Put is dropped when version is null, when delete
        // was called, or when the row's CAL_SYNC1 already equals version. A missing CAL_SYNC1
        // counts as different because Backed defaults to false. For example, version "7" with
        // CAL_SYNC1 "6" yields a version Put, while CAL_SYNC1 "7" yields none.
        queue.enqueue(new PresentValues<>(
                calendarOperation,
                new Sieved<>(
                        (put) -> !isDelete,
                        new Mapped<String, Operation<CalendarContract.Calendars>>(
                                (v) -> new Put<>(snapshot, new Versioned(v)),
                                new Sieved<>(
                                        (candidate) -> !new Backed<>(snapshot.values()
                                                .data(CalendarContract.Calendars.CAL_SYNC1,
                                                        (v) -> v.equals(version)),
                                                false).value(),
                                        new NullSafe<>(version))))
        ));
    }

    /**
     * Columns loaded into the event snapshot passed to AndroidExistingEventEditor; SYNC_DATA2 is
     * among them because subtreeEditor matches the fragment id against it.
     */
    private static final Projection<CalendarContract.Events> EVENT_PROJECTION =
            new MultiProjection<CalendarContract.Events>(CalendarContract.Events._ID,
                    CalendarContract.Events._SYNC_ID, CalendarContract.Events.UID_2445,
                    CalendarContract.Events.ORIGINAL_SYNC_ID, CalendarContract.Events.EVENT_TIMEZONE,
                    CalendarContract.Events.SYNC_DATA2);

}

/*
 * Builds the calendar row for a calendar being created in the Android calendar provider. putEntity
 * only stores the calendar entity, and commit enqueues a single Put that combines it with fixed
 * sync columns and the optional version. Event editors returned by subtreeEditor are wrapped in an
 * OnCommitDecor that is given initialCommitProcedure. That procedure runs this editor's commit
 * with a null version at most once per successful run. Deleting the calendar or single entities is
 * rejected.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendars;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.rowdata.Versioned;
import com.meltarix.davsync.syncframework.android.calendarcontract.events.AndroidNewEventEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.CalendarEntity;
import com.meltarix.davsync.syncframework.defaults.FragileProcedure;
import com.meltarix.davsync.syncframework.defaults.OnCommitDecor;
import com.meltarix.davsync.syncframework.defaults.SubTreeEditorDecorator;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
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
import org.dmfs.android.calendarpal.calendars.Sourced;
import org.dmfs.android.calendarpal.calendars.Synced;
import org.dmfs.android.calendarpal.calendars.Visible;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.iterables.SingletonIterable;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.composite.Joined;
import org.dmfs.jems.iterable.elementary.Seq;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.decorators.MapCollapsed;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.optional.elementary.Present;

public final class NewCalendarEditor implements TreeEditor<Calendar>
{
    private final Account account;
    private final Id<Calendar> id;
    private final OperationsQueue queue;
    private final RowSnapshot<CalendarContract.Calendars> row;
    /**
     * Holds the latest entity passed to putEntity. While it is absent, commit writes only the
     * fixed columns and the version.
     */
    private Optional<CalendarEntity> calendarEntity = Absent.absent();

    public NewCalendarEditor(OperationsQueue queue, Account account, Id<Calendar> id,
            RowSnapshot<CalendarContract.Calendars> row)
    {
        this.queue = queue;
        this.account = account;
        this.id = id;
        this.row = row;
    }

    @Override
    public void delete()
    {
        throw new UnsupportedOperationException("Newly synced calendars can't be deleted.");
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
        // Rejects any entity whose id type is not the calendar entity type; an accepted entity is
        // only remembered, not yet enqueued.
        if (!CalendarEntity.TYPE.equals(entity.id().type()))
        {
            throw new UnsupportedOperationException(String.format("Can't put entity with ID %s into Calendar",
                    entity.id()));
        }
        // A later call replaces the stored entity, so only the last one reaches commit.
        calendarEntity = new Present<>((CalendarEntity) entity);
    }

    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        if (!Event.TYPE.equals(id.type()))
        {
            throw new IllegalArgumentException("Calendars only support Event directories.");
        }
        // The lambda reads the initialCommitProcedure field when it runs, not when subtreeEditor
        // is called. Once the procedure has replaced itself with a no-op, any later decoration
        // gets the no-op.
        return (TreeEditor<V>)
                new SubTreeEditorDecorator<Event>(
                        (editor) -> new OnCommitDecor<>(initialCommitProcedure, editor),
                        new AndroidNewEventEditor(account, row, queue, (Id) id));
    }

    /**
     * Every call enqueues a fresh Put on the same row. An initial commit through
     * initialCommitProcedure followed by an explicit commit therefore enqueues two Puts, and only
     * the second carries a version.
     */
    @Override
    public void commit(String version, OnCommitCallback<Calendar> callback) throws RemoteException, OperationApplicationException
    {
        // Sourced with this.id.toString(), Synced, Visible, allowedReminders "0,2" and
        // maxReminders "5" are always included. Named, Owned and Accessible (700 if writable, else
        // 200) appear only with an entity. Colored appears only if that entity has a color,
        // flattened by MapCollapsed. Versioned appears only for a non-null version.
        queue.enqueue(new SingletonIterable<>(new Put<>(row,
                new Composite<>(
                        new Joined<RowData<? super CalendarContract.Calendars>>(
                                new Seq<RowData<? super CalendarContract.Calendars>>(
                                        new Sourced(this.id.toString()),
                                        new Synced(),
                                        new CharSequenceRowData<>("allowedReminders",
                                                String.format(Locale.ENGLISH, "%d,%d", 0, 2)),
                                        new CharSequenceRowData<>("maxReminders", String.valueOf(5)),
                                        new Visible()),
                                new PresentValues<>(
                                        new Mapped<>(
                                                (entity) -> new Named(entity.name()),
                                                calendarEntity),
                                        new Mapped<>(
                                                (entity) -> new Owned(entity.ownerAccount()),
                                                calendarEntity),
                                        new Mapped<>(
                                                (entity) -> new Accessible(entity.writable() ? 700 : 200),
                                                calendarEntity)
                                ),
                                new PresentValues<>(
                                        new MapCollapsed<>(
                                                (entity) -> new Mapped<>(
                                                        Colored::new,
                                                        entity.color()),
                                                calendarEntity),
                                        new Mapped<>(Versioned::new, new NullSafe<>(version))
                                )
                        )))));
    }

    /**
     * Commits this editor with a null version, so that Put carries no Versioned data. It is shared
     * by the event editors from subtreeEditor, and the committed flag lets only the first
     * successful run enqueue anything.
     */
    private FragileProcedure<String, EditorException> initialCommitProcedure =
            new FragileProcedure<String, EditorException>()
            {
                private boolean committed;

                @Override
                synchronized public void process(String params) throws EditorException
                {
                    if (committed)
                    {
                        return;
                    }
                    // If commit throws, committed stays false and the cause is wrapped in
                    // EditorException, so the next call tries the initial commit again.
                    try
                    {
                        NewCalendarEditor.this.commit(null, null);
                    }
                    catch (RemoteException | OperationApplicationException e)
                    {
                        throw new EditorException("unable to execute initial commit", e);
                    }
                    // no need to do this again
                    committed = true;
                    // Swapping the field for an empty procedure means decorations made after this
                    // point skip even the synchronized check. Editors already holding this
                    // instance still rely on committed.
                    initialCommitProcedure = (nop) ->
                    {
                    };
                }
            };
}

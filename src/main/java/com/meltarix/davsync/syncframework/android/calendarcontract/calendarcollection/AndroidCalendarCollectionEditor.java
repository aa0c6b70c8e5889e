/*
 * Edits the calendar collection by handing out editors for single calendars, which queue their
 * changes on the shared OperationsQueue. Any change to entities or to the collection as a whole is
 * refused. An existing calendar is found by sync id within the account and gets an
 * ExistingCalendarEditor. A calendar that isn't found gets a virtual row and a NewCalendarEditor,
 * and that row is kept in newCalendarRows so later requests for the same id reuse it. commit()
 * writes nothing and only reports the new version to the callback.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.calendarcollection;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.SyncViewFactory;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.ExistingCalendarEditor;
import com.meltarix.davsync.syncframework.android.calendarcontract.calendars.NewCalendarEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.HashMap;
import java.util.Map;

import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.predicates.AccountEq;
import org.dmfs.android.contentpal.predicates.AllOf;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.projections.MultiProjection;
import org.dmfs.android.contentpal.rowsets.Frozen;
import org.dmfs.android.contentpal.rowsets.QueryRowSet;
import org.dmfs.android.contentpal.rowsnapshots.VirtualRowSnapshot;
import org.dmfs.android.contentpal.views.AccountScoped;
import org.dmfs.android.contentpal.views.Synced;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.single.combined.Backed;

public final class AndroidCalendarCollectionEditor implements TreeEditor<CalendarCollection>
{
    private final OperationsQueue queue;
    private final ContentProviderClient client;
    private final Account account;
    /**
     * Virtual rows of calendars created through this editor, keyed by calendar id. The map lives
     * as long as the editor, which AndroidCalendarCollection.transactions() creates once per call.
     */
    private final Map<Id<?>, RowSnapshot<CalendarContract.Calendars>> newCalendarRows = new HashMap<>();

    private final SyncViewFactory syncViewFactory;


    public AndroidCalendarCollectionEditor(OperationsQueue queue, ContentProviderClient client, Account account, SyncViewFactory syncViewFactory)
    {
        this.queue = queue;
        this.client = client;
        this.account = account;
        this.syncViewFactory = syncViewFactory;
    }


    /**
     * Reported to the commit callback.
     */
    public Id<CalendarCollection> id()
    {
        return CalendarCollection.ID;
    }


    @Override
    public void delete()
    {
        // The collection is the root and can't be removed as a whole.
        throw new UnsupportedOperationException("Can't delete the entire calendar collection");
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        // The collection holds only calendar directories, matching
        // AndroidCalendarCollection.entity(), which throws for every id.
        throw new UnsupportedOperationException("Calendar collections don't maintain entities");
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Calendar collections don't maintain entities");
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        throw new UnsupportedOperationException("Calendar collections don't maintain entities");
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Unlike AndroidCalendarCollection.directory(), a wrong type here throws
        // IllegalArgumentException rather than NoSuchElementException.
        if (!Calendar.TYPE.equals(id.type()))
        {
            throw new IllegalArgumentException("Editing anything but calendars is not supported");
        }
        else if (newCalendarRows.containsKey(id))
        {
            return (TreeEditor<V>) new NewCalendarEditor(queue, account, (Id<Calendar>) id, newCalendarRows.get(id));
        }
        else
        {
            // Matches on the account and on a _SYNC_ID equal to id.toString(), the same rule as
            // AndroidCalendarCollection.directory(). The view is scoped to the account and marked
            // as synced, and no columns are requested. If several rows match, only the first gets
            // an editor.
            Optional<TreeEditor<V>> calendarEditor = new Mapped<>(
                snapshot -> (TreeEditor<V>) new ExistingCalendarEditor(queue, syncViewFactory, (RowSnapshot<CalendarContract.Calendars>) snapshot, account),
                new First<>(
                    new Frozen<>(
                        new QueryRowSet<>(
                            new Synced<>(account, new AccountScoped<>(account, new org.dmfs.android.calendarpal.views.Calendars(client))),
                            new MultiProjection<CalendarContract.Calendars>(),
                            new AllOf<>(
                                new AccountEq<>(account),
                                new EqArg<>(CalendarContract.Calendars._SYNC_ID, id.toString())
                            )
                        )
                    )
                )
            );

            // The fallback runs only when the lookup finds no row, so newCalendarRows gains an
            // entry only for calendars that aren't yet in the provider.
            return new Backed<TreeEditor<V>>(
                calendarEditor,
                () -> {
                    // The new row targets the calendars table with the same account scoping and
                    // sync marking as the lookup view above.
                    VirtualRowSnapshot<CalendarContract.Calendars> snapshot =
                        new VirtualRowSnapshot<>(
                            new org.dmfs.android.contentpal.tables.Synced<>(account,
                                new org.dmfs.android.contentpal.tables.AccountScoped<>(account, new org.dmfs.android.calendarpal.tables.Calendars())));
                    // Stored before returning, so the next request for this id takes the reuse
                    // branch above.
                    newCalendarRows.put(id, snapshot);
                    return (TreeEditor<V>) new NewCalendarEditor(queue, account, (Id<Calendar>) id, snapshot);
                }).value();
        }
    }


    @Override
    public void commit(String newVersion, OnCommitCallback<CalendarCollection> calendarCollectionOnCommitCallback) throws EditorException, RemoteException, OperationApplicationException
    {
        // A null callback is allowed. For example, commit("v2", cb) calls
        // cb.onCommit(CalendarCollection.ID, "v2"), and the operations already queued are left on
        // the queue.
        if (calendarCollectionOnCommitCallback != null)
        {
            calendarCollectionOnCommitCallback.onCommit(id(), newVersion);
        }
    }
}

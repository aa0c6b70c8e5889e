package com.meltarix.davsync.syncframework.android.calendarcontract.alarms;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderStateRowData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.ArrayList;
import java.util.List;

import org.dmfs.android.calendarpal.operations.EventRelated;
import org.dmfs.android.calendarpal.tables.Reminders;
import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Insert;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.tables.Synced;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.procedure.Procedure;
import org.dmfs.jems.procedure.composite.ForEach;

/**
 * {@link TreeEditor} implementation to create new Alarms at the {@link Reminders} table.
 */
public final class AndroidNewAlarmEditor implements TreeEditor<Alarms> {

    /**
     * The associated {@link Account}
     */
    private final Account account;

    /**
     * The snapshot of the associated event
     */
    private final RowSnapshot<CalendarContract.Events> eventsRowSnapshot;

    /**
     * The collected reminders to insert when {@link #commit(String, OnCommitCallback)} is invoked.
     */
    private final List<AlarmData> reminders = new ArrayList<>();

    /**
     * The consumer of operations.
     */
    private final Procedure<? super Operation<?>> operationConsumer;



    /**
     * Creates a new {@link TreeEditor} that allows to add new Reminders to the {@link Reminders} table.
     *
     * @param account           The associated {@link Account}.
     * @param eventsRowSnapshot The {@link RowSnapshot} of the associated event where the reminder state will be stored.
     * @param operationConsumer The {@link Procedure} to forward new {@link Operation}s to.
     */
    public AndroidNewAlarmEditor(Account account,
                                 RowSnapshot<CalendarContract.Events> eventsRowSnapshot,
                                 Procedure<? super Operation<?>> operationConsumer) {
        this.account = account;
        this.eventsRowSnapshot = eventsRowSnapshot;
        this.operationConsumer = operationConsumer;
    }


    @Override
    public void delete() {
        // The Alarms directory is virtual and exists only as part of its event, so it can't be
        // removed on its own.
        throw new UnsupportedOperationException("Can't delete virtual Alarms directory.");
    }


    @Override
    public <V> void deleteEntity(Id<V> id) {
        // A new Alarms directory has no stored entities yet, so there is nothing to delete.
        throw new UnsupportedOperationException("Can't delete entities from new Alarm directories");
    }


    @Override
    public void deleteEntity(HashId hashId) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }


    @Override
    public <V> void putEntity(Entity<V> entity) {

        // Wrong entity types are rejected immediately rather than failing later in commit().
        if (!AlarmData.TYPE.equals(entity.id().type())) {
            throw new IllegalArgumentException(
                    String.format("can't insert entity of type %s into alarms", entity.id().type()));
        }

        // Alarms are only collected here. No operation reaches the consumer until commit().
        reminders.add((AlarmData) entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id) {
        throw new UnsupportedOperationException("Alarms doesn't have any subdirectories");
    }


    /**
     * Operations are only handed to the consumer, not executed here. Each insert is tied to the
     * event snapshot through EventRelated.
     */
    @Override
    public void commit(String hint, OnCommitCallback<Alarms> callback) throws RemoteException, OperationApplicationException {

        // insert a reminder row for each collected alarm
        new ForEach<>(
                new Mapped<>(
                        data -> new EventRelated<>(
                                eventsRowSnapshot,
                                new Insert<>(
                                        new Synced<>(account, new Reminders()),
                                        new ReminderRowData(data)
                                )
                        ),
                        reminders))
                .process(operationConsumer);

        // store the reminder state on the event
        operationConsumer.process(new Put<>(eventsRowSnapshot, new ReminderStateRowData(reminders)));

        // The list is cleared so that a second commit doesn't insert the same reminders again.
        reminders.clear();

        if (callback != null) {
            // The callback is optional. "n/a" is passed in place of a version.
            callback.onCommit(Alarms.ID, "n/a");
        }
    }
}

package com.meltarix.davsync.syncframework.android.calendarcontract.alarms;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities.AndroidRowAlarmData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderRowData;
import com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata.ReminderStateRowData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.defaults.Having;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Node;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dmfs.android.calendarpal.operations.EventRelated;
import org.dmfs.android.calendarpal.tables.Reminders;
import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowSet;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.operations.Delete;
import org.dmfs.android.contentpal.operations.Insert;
import org.dmfs.android.contentpal.operations.Put;
import org.dmfs.android.contentpal.tables.Synced;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.procedure.Procedure;
import org.dmfs.jems.procedure.composite.ForEach;

/**
 * {@link TreeEditor} implementation to manage the Alarms of an event.
 */
public final class AndroidSyncedAlarmEditor implements TreeEditor<Alarms> {

    /**
     * The identifiers of all Alarms that should be removed during the next commit().
     */
    private final Set<Id<AlarmData>> removedAlarmIds = new HashSet<>();

    /**
     * AlarmData instances to insert during the next commit().
     */
    private final List<AlarmData> addedAlarms = new ArrayList<>();

    /**
     * The {@link Account} to use.
     */
    private final Account account;

    /**
     * A {@link RowSnapshot} of the event that is referenced by this Alarms tree.
     */
    private final RowSnapshot<CalendarContract.Events> eventRowSnapshot;

    /**
     * The {@link Reminders} {@link RowSet} of the event referenced by {@link #eventRowSnapshot}.
     */
    private final RowSet<CalendarContract.Reminders> reminderSnapshots;

    /**
     * The consumer to forward {@link Operation}s to.
     */
    private final Procedure<? super Operation<?>> operationConsumer;

    /**
     * Create a {@link TreeEditor} to edit the Alarms of the given event.
     *
     * @param account              the {@link Account} to use.
     * @param eventRowSnapshot     a {@link RowSnapshot} of the event that should be edited.
     * @param existingReminderRows a {@link RowSet} that contains all current alarms of the event.
     * @param operationConsumer    the {@link Procedure} to forward new {@link Operation}s to.
     */
    public AndroidSyncedAlarmEditor(Account account,
                                    RowSnapshot<CalendarContract.Events> eventRowSnapshot,
                                    RowSet<CalendarContract.Reminders> existingReminderRows,
                                    Procedure<? super Operation<?>> operationConsumer) {
        this.account = account;
        this.eventRowSnapshot = eventRowSnapshot;
        this.operationConsumer = operationConsumer;
        this.reminderSnapshots = existingReminderRows;
    }


    @Override
    public void delete() {
        throw new UnsupportedOperationException("Can't delete virtual Alarms directory.");
    }


    @Override
    public <V> void deleteEntity(Id<V> id) {
        // Non-alarm ids are rejected immediately, before the unchecked cast below.
        if (!AlarmData.TYPE.equals(id.type())) {
            throw new IllegalArgumentException("Can't remove anything but AlarmData from an Alarms directory");
        }
        // Only the id is recorded, and the set collapses duplicates. It is matched against the
        // existing rows at commit.
        removedAlarmIds.add((Id<AlarmData>) id);
    }


    @Override
    public void deleteEntity(HashId hashId) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }


    @Override
    public <V> void putEntity(Entity<V> entity) {
        if (!AlarmData.TYPE.equals(entity.id().type())) {
            throw new IllegalArgumentException(
                    String.format("can't insert entity of type %s into alarms", entity.id().type()));
        }

        // Alarms are only collected here. Inserts are emitted at commit().
        addedAlarms.add((AlarmData) entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id) {
        throw new UnsupportedOperationException("Alarms doesn't have any subdirectories");
    }


    @Override
    public void commit(String hint, OnCommitCallback<Alarms> callback) throws RemoteException, OperationApplicationException {
        // Each existing reminder row is wrapped as alarm data and deleted when its id was
        // recorded. Recorded ids that match no row produce no operation. Deletes reach the
        // consumer before inserts.
        new ForEach<>(new Mapped<>(Delete::new,
                new Sieved<>(new Having<>(AndroidRowAlarmData::new, new Having<>(Node::id, removedAlarmIds::contains)),
                        reminderSnapshots))).process(operationConsumer);
        // Each new reminder is inserted relative to the event snapshot, so the row refers to that
        // event.
        new ForEach<>(new Mapped<>(data -> new EventRelated<>(
                eventRowSnapshot,
                new Insert<>(
                        new Synced<>(account, new Reminders()),
                        new ReminderRowData(data)
                )
        ), addedAlarms)).process(operationConsumer);
        // The state column is rewritten only when something changed, from the existing rows plus
        // additions minus removals. A commit with no pending changes emits no operation at all.
        if (!addedAlarms.isEmpty() || !removedAlarmIds.isEmpty()) {
            operationConsumer.process(new Put<>(eventRowSnapshot,
                    new ReminderStateRowData(reminderSnapshots, addedAlarms, removedAlarmIds)));
        }

        // Both collections are cleared so the next commit starts without pending changes.
        removedAlarmIds.clear();
        addedAlarms.clear();

        if (null != callback) {
            // The callback is optional. "n/a" is passed in place of a version.
            callback.onCommit(Alarms.ID, "n/a");
        }
    }


}

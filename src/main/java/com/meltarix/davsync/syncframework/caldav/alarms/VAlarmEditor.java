/*
 * Gathers puts and deletes of alarms for one event and writes them into the VEvent on commit. For
 * each existing VALARM, commit computes its AlarmData id from its values and the event's start and
 * duration, and removes the VALARM if that id was deleted. It then writes each put alarm into the
 * event through PutAlarmData. The event is read only when something is pending. The pending lists
 * are cleared afterwards, so a second commit changes nothing. Deleting the directory, deleting by
 * HashId and opening a subtree all throw.
 */
package com.meltarix.davsync.syncframework.caldav.alarms;

import biweekly.component.VAlarm;
import biweekly.component.VEvent;
import biweekly.io.TimezoneInfo;

import com.meltarix.davsync.syncframework.caldav.alarms.entities.VAlarmData;
import com.meltarix.davsync.syncframework.caldav.alarms.procedures.PutAlarmData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventInstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.single.Single;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Edits the VALARMs of an event. Puts and deletes are collected and written into the event on commit; a VALARM is deleted when its
 * values give the deleted id.
 */
public final class VAlarmEditor implements TreeEditor<Alarms>
{
    /**
     * Read only in commit, and only when puts or deletes are pending.
     */
    private final Single<VEvent> event;
    private final Optional<TimezoneInfo> timezoneInfo;
    private final List<AlarmData> added = new ArrayList<>();
    /**
     * Every VALARM whose values give a deleted id is removed, so two VALARMs with identical values
     * both go for one delete.
     */
    private final Set<Id<?>> removed = new HashSet<>();


    public VAlarmEditor(Single<VEvent> event, Optional<TimezoneInfo> timezoneInfo)
    {
        this.event = event;
        this.timezoneInfo = timezoneInfo;
    }


    @Override
    public void delete()
    {
        throw new UnsupportedOperationException("Can't delete virtual Alarms directory.");
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        // Only AlarmData ids can match in commit, because they are compared with ids computed from
        // the event's VALARMs.
        if (!AlarmData.TYPE.equals(id.type()))
        {
            throw new IllegalArgumentException("Can't remove anything but AlarmData from an Alarms directory");
        }
        removed.add(id);
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Alarms are deleted by id");
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        if (!AlarmData.TYPE.equals(entity.id().type()))
        {
            throw new IllegalArgumentException(String.format("can't insert entity of type %s into alarms", entity.id().type()));
        }
        // The cast relies on the check above: an entity whose id has the AlarmData type is taken
        // to be an AlarmData.
        added.add((AlarmData) entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        throw new UnsupportedOperationException("Alarms doesn't have any subdirectories");
    }


    @Override
    public void commit(String version, OnCommitCallback<Alarms> callback) throws RemoteException, OperationApplicationException
    {
        if (!added.isEmpty() || !removed.isEmpty())
        {
            VEvent vEvent = event.value();
            // Supplies the start and duration that turn each trigger into minutes, so the ids
            // computed here match those from VAlarmData in the change sets.
            VEventInstantData instantData = new VEventInstantData(timezoneInfo, vEvent);
            // The loop runs over a copy, because removeComponent changes the event's alarm list
            // while it runs.
            for (VAlarm alarm : new ArrayList<>(vEvent.getAlarms()))
            {
                if (removed.contains(new VAlarmData(alarm, instantData).id()))
                {
                    vEvent.removeComponent(alarm);
                }
            }
            // Puts run after deletes, so an alarm that was both deleted and put in one commit ends
            // up in the event.
            for (AlarmData alarm : added)
            {
                new PutAlarmData(alarm).process(vEvent);
            }
            added.clear();
            removed.clear();
        }
        if (callback != null)
        {
            // The callback gets Alarms.ID and a fixed version string; the version argument is not
            // used.
            callback.onCommit(Alarms.ID, "n/a");
        }
    }
}

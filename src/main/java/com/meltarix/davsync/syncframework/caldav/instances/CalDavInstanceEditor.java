/*
 * Queues edits to one calendar event instance as deferred procedures and applies them to the
 * iCalendar and VEvent only when committed. putEntity turns each recognised entity into a matching
 * Put procedure and appends it to a shared list right away, while delete and commit hand their
 * work to the operation executor. On commit, the queued procedures run in list order against the
 * values of the two Singles, and the callback is then notified with this editor's id. Alarm edits
 * go to a separate editor over the same event.
 */
package com.meltarix.davsync.syncframework.caldav.instances;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import biweekly.ICalendar;
import biweekly.component.ICalComponent;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.alarms.VAlarmEditor;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutClassificationData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutFreeBusyData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutInstantData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutLocationData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutMetaData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutStatusData;
import com.meltarix.davsync.syncframework.caldav.instances.procedures.PutSubjectData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.defaults.BiComposite;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.LinkedList;
import java.util.List;

import org.dmfs.jems.optional.adapters.SinglePresent;
import org.dmfs.jems.optional.decorators.MapCollapsed;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.procedure.BiProcedure;
import org.dmfs.jems.procedure.Procedure;
import org.dmfs.jems.single.Single;

public final class CalDavInstanceEditor implements TreeEditor<Instance>
{
    private final Id<Instance> id;
    private final Single<ICalendar> iCalendar;
    private final Single<VEvent> event;
    private final Procedure<Runnable> operationExecutor;

    /**
     * Pending edits in insertion order. Each one receives the calendar and the event at commit
     * time, and none of them touches either object before then.
     */
    private final List<BiProcedure<? super ICalendar, ? super VEvent>> commitProcedures = new LinkedList<>();

    public CalDavInstanceEditor(Id<Instance> id, Single<ICalendar> iCalendar, Single<VEvent> event, Procedure<Runnable> operationExecutor)
    {
        this.id = id;
        this.iCalendar = iCalendar;
        this.event = event;
        this.operationExecutor = operationExecutor;
    }


    @Override
    public void delete()
    {
        // Clearing first drops any queued puts, so only the removal remains. The method reference
        // binds as (calendar, event), which means it calls calendar.removeComponent(event).
        // Entities put after this call are still appended behind the removal.
        operationExecutor.process(() -> {
            commitProcedures.clear();
            commitProcedures.add(ICalComponent::removeComponent);
        });
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new UnsupportedOperationException("Deleting entities is not supported yet");
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Deleting entities by hash is not supported");
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        // Dispatch compares the entity's id with each known entity id, and each cast depends on an
        // entity with that id being of that class. For example, a SubjectData entity queues a
        // PutSubjectData. An entity with any other id matches no branch, so nothing is queued and
        // no error is raised.
        if (InstanceMetaData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutMetaData((InstanceMetaData) entity));
        }
        else if (SubjectData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutSubjectData((SubjectData) entity));
        }
        else if (InstantData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutInstantData((InstantData) entity));
        }
        else if (LocationData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutLocationData((LocationData) entity));
        }
        else if (StatusData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutStatusData((StatusData) entity));
        }
        else if (ClassificationData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutClassificationData((ClassificationData) entity));
        }
        else if (FreeBusyData.ID.equals(entity.id()))
        {
            commitProcedures.add(new PutFreeBusyData((FreeBusyData) entity));
        }
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Only the Alarms id has a subtree. The alarm editor shares the event Single and receives
        // the calendar's timezone info as an optional, which is absent when getTimezoneInfo
        // returns null.
        if (Alarms.ID.equals(id))
        {
            return (TreeEditor<V>) new VAlarmEditor(event,
                    new MapCollapsed<>(calendar -> new NullSafe<>(calendar.getTimezoneInfo()), new SinglePresent<>(iCalendar)));
        }
        else
        {
            // Any other id fails immediately instead of returning an editor.
            throw new IllegalArgumentException(String.format("Unsupported Id %s", id));
        }
    }


    @Override
    public void commit(String commitMessage, OnCommitCallback<Instance> callback)
    {
        // The Singles are evaluated only here, inside the executor's runnable. BiComposite then
        // applies every queued procedure to that calendar and event in list order. The list is not
        // cleared afterwards.
        operationExecutor.process(() -> {
            new BiComposite<>(commitProcedures).process(iCalendar.value(), event.value());
            // A null callback is allowed; the changes are still applied, just without any
            // notification.
            if (callback != null)
            {
                try
                {
                    // The id reported is the one given to the constructor, paired with the fixed
                    // string "n/a".
                    callback.onCommit(this.id, "n/a");
                }
                catch (RemoteException | OperationApplicationException e)
                {
                    // The checked exceptions are wrapped because Runnable cannot throw them, so
                    // they surface through the executor as unchecked ones.
                    throw new RuntimeException("Failure during onCommit callback,", e);
                }
            }
        });
    }
}

/*
 * Builds the change set that creates a complete instance from a VEvent that has no counterpart
 * yet. Its id is derived from the event. Its transformation yields one operation that puts all
 * seven instance entities read from the event, followed by the operations of the alarms' new
 * change set. The parent calendar Single is read only for its timezone info, and it is evaluated
 * separately for the instance data and for the alarms.
 */
package com.meltarix.davsync.syncframework.caldav.instances;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.alarms.VAlarmNewChangeSet;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventClassificationData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventFreeBusyData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventInstantData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventLocationData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventMetaData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventStatusData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventSubjectData;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.single.Single;

/**
 * Makes a {@link VEvent} instance accessible as {@link Instance}.
 */
public final class VEventNewInstanceChangeSet implements ChangeSet<Instance>
{
    /**
     * Read each time treeTransformation's first operation and alarm change set are built, solely
     * for getTimezoneInfo.
     */
    private final Single<ICalendar> parentEvent;
    private final VEvent instance;


    public VEventNewInstanceChangeSet(Single<ICalendar> parentEvent, VEvent instance)
    {
        this.parentEvent = parentEvent;
        this.instance = instance;
    }


    @Override
    public Id<Instance> id()
    {
        // Derived from the VEvent itself, so every change set built for the same event reports an
        // equal id, assuming InstanceId compares by the event.
        return new InstanceId(instance);
    }


    @Override
    public TreeTransformation<Instance> treeTransformation()
    {
        // Serialized chains two iterators: a singleton operation that performs all entity puts,
        // then the operations produced from applying VAlarmNewChangeSet with the fixed string
        // "n/a". The alarms receive their own VEventInstantData, which is needed for any alarm
        // data computed relative to the event's time.
        return new TreeTransformation.DelegatingTreeTransformation<Instance>(
                new Serialized(new SingletonIterator<TreeOperation<Object>>((editor -> {
                    // A null timezone info becomes an absent optional rather than a failure.
                    editor.putEntity(new VEventInstantData(new NullSafe<>(parentEvent.value().getTimezoneInfo()), instance));
                    // Metadata is put here, unlike in the synced change set, which leaves it out.
                    editor.putEntity(new VEventMetaData(instance));
                    editor.putEntity(new VEventSubjectData(instance));
                    editor.putEntity(new VEventLocationData(instance));
                    editor.putEntity(new VEventClassificationData(instance));
                    editor.putEntity(new VEventFreeBusyData(instance));
                    editor.putEntity(new VEventStatusData(instance));
                })), new ApplyChangeSetOperations(new VAlarmNewChangeSet(instance.getAlarms(), new VEventInstantData(new NullSafe<>(parentEvent.value().getTimezoneInfo()),
                instance)), "n/a")));
    }
}

/*
 * Builds the change set for an instance that already exists in the opposite directory. Each entity
 * read from the VEvent is passed through Updated together with the opposite directory and its
 * type. PresentValues keeps only the results that are present, and each of those becomes a put
 * operation. After these puts come the alarm operations from VAlarmSyncedChangeSet, which is given
 * the event's alarms and the opposite's alarms subdirectory. Metadata is never part of the puts.
 */
package com.meltarix.davsync.syncframework.caldav.instances;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.alarms.VAlarmSyncedChangeSet;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventClassificationData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventFreeBusyData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventInstantData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventLocationData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventStatusData;
import com.meltarix.davsync.syncframework.caldav.instances.entities.VEventSubjectData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.Updated;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.single.Single;

/**
 * Converts a single {@link VEvent} instance to a change set.
 */
public final class VEventSyncedInstanceChangeSet implements ChangeSet<Instance>
{
    /**
     * Evaluated twice per treeTransformation call, once for the instance data and once for the
     * alarms, and used only for its timezone info.
     */
    private final Single<ICalendar> parentEvent;
    private final VEvent instance;
    /**
     * Counterpart instance that serves as the reference for each per-type Updated check. Its
     * Alarms subdirectory is also what the alarm change set compares against.
     */
    private final Directory<Instance> opposite;


    public VEventSyncedInstanceChangeSet(Single<ICalendar> parentEvent, VEvent instance, Directory<Instance> opposite)
    {
        this.parentEvent = parentEvent;
        this.instance = instance;
        this.opposite = opposite;
    }


    @Override
    public Id<Instance> id()
    {
        // Same id derivation as for a new instance, so a synced change set and a new one for the
        // same event report the same id.
        return new InstanceId(instance);
    }


    @Override
    public TreeTransformation<Instance> treeTransformation()
    {
        // The puts follow the argument order: instant, subject, location, status, free/busy, then
        // classification. Any entity that Updated yields as absent is skipped by PresentValues, so
        // it produces no PutEntityOperation. If every entity is absent, only the alarm operations
        // remain. A null timezone info is wrapped as an absent optional in both places it is read.
        // The alarm operations are applied with the fixed string "n/a".
        return new TreeTransformation.DelegatingTreeTransformation<Instance>(
                new Serialized(new Mapped<>(PutEntityOperation::new, new PresentValues<>(
                        new Updated<>(InstantData.TYPE, opposite,
                                new VEventInstantData(new NullSafe<>(parentEvent.value().getTimezoneInfo()), instance)),
                        new Updated<>(SubjectData.TYPE, opposite, new VEventSubjectData(instance)),
                        // the metadata is not updated here
                        new Updated<>(LocationData.TYPE, opposite, new VEventLocationData(instance)),
                        new Updated<>(StatusData.TYPE, opposite, new VEventStatusData(instance)),
                        new Updated<>(FreeBusyData.TYPE, opposite, new VEventFreeBusyData(instance)),
                        new Updated<>(ClassificationData.TYPE, opposite, new VEventClassificationData(instance))
                ).iterator()), new ApplyChangeSetOperations(new VAlarmSyncedChangeSet(instance.getAlarms(), opposite.directory(Alarms.ID),
                new VEventInstantData(new NullSafe<>(parentEvent.value().getTimezoneInfo()), instance)), "n/a")));
    }
}

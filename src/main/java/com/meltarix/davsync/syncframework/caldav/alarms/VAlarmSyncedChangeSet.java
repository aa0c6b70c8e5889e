/*
 * Reconciles the alarms of a synced instance by diffing two lists sorted by the string form of the
 * AlarmData id. One list holds the alarms in the opposite directory; the other holds the VALARMs
 * of supported actions, viewed as VAlarmData. An id on both sides gives a no-op, an id only in the
 * opposite directory gives a delete, and an id only among the VALARMs gives a put. Since ids come
 * from an alarm's values, a changed alarm shows up as a delete of the old alarm and a put of the
 * new one.
 */
package com.meltarix.davsync.syncframework.caldav.alarms;

import biweekly.component.VAlarm;

import com.meltarix.davsync.syncframework.caldav.alarms.entities.VAlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.defaults.DeleteEntityOperation;
import com.meltarix.davsync.syncframework.defaults.NoOpTreeOperation;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.function.elementary.DiffMap;
import org.dmfs.jems.iterable.composite.Diff;
import org.dmfs.jems.iterable.decorators.Mapped;
import org.dmfs.jems.iterable.decorators.Sorted;

import java.util.List;


/**
 * {@link ChangeSet} of the Alarms of a synced instance: the VALARMs of supported actions that the opposite Alarms directory lacks are
 * put, the opposite's alarms that no VALARM matches are deleted. Alarms match by their values.
 */
public final class VAlarmSyncedChangeSet implements ChangeSet<Alarms>
{
    private final List<VAlarm> alarms;
    private final Directory<Alarms> opposite;
    private final InstantData instantData;


    public VAlarmSyncedChangeSet(List<VAlarm> alarms, Directory<Alarms> opposite, InstantData instantData)
    {
        this.alarms = alarms;
        this.opposite = opposite;
        this.instantData = instantData;
    }


    @Override
    public Id<Alarms> id()
    {
        return Alarms.ID;
    }


    @Override
    public TreeTransformation<Alarms> treeTransformation()
    {
        // sorted by id, as Diff requires
        Iterable<AlarmData> onDevice = new Sorted<>(new By<>(alarm -> alarm.id().toString()),
                () -> new org.dmfs.jems.iterator.decorators.Mapped<>(alarm -> (AlarmData) alarm, opposite.entities(AlarmData.TYPE)));
        // The sort key must be the same as for onDevice and the comparator given to Diff, or
        // matching alarms would be reported as missing on one side.
        Iterable<AlarmData> onServer = new Sorted<>(new By<>(alarm -> alarm.id().toString()),
                new Sieved<>(new SupportedAction(), new Mapped<VAlarm, AlarmData>(alarm -> new VAlarmData(alarm, instantData), alarms)));
        // E.g. alarms with ids a and c on the device and a and b from the VALARMs give, in sorted
        // order, a no-op for a, a put for b and a delete for c.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Mapped<>(
                        new DiffMap<AlarmData, AlarmData, TreeOperation<Alarms>>(NoOpTreeOperation::new, DeleteEntityOperation::new, PutEntityOperation::new),
                        new Diff<>(onDevice, onServer, (left, right) -> left.id().toString().compareTo(right.id().toString()))).iterator());
    }
}

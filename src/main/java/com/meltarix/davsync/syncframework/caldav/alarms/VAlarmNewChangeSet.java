/*
 * Builds the tree operations for the alarms of an instance that has nothing yet on the opposite
 * side. Each VALARM is viewed as VAlarmData, using the instance's instant data to get its minutes.
 * SupportedAction filters out alarms whose action is not supported, and each remaining alarm
 * becomes a put. Nothing is compared or deleted, since there is no opposite directory to check
 * against.
 */
package com.meltarix.davsync.syncframework.caldav.alarms;

import biweekly.component.VAlarm;

import com.meltarix.davsync.syncframework.caldav.alarms.entities.VAlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.Alarms;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.SupportedAction;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.iterable.decorators.Mapped;

import java.util.List;


/**
 * {@link ChangeSet} of the Alarms of a new instance: puts every VALARM of a supported action.
 */
public final class VAlarmNewChangeSet implements ChangeSet<Alarms>
{
    private final List<VAlarm> alarms;
    private final InstantData instantData;


    public VAlarmNewChangeSet(List<VAlarm> alarms, InstantData instantData)
    {
        this.alarms = alarms;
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
        // The puts follow the order of the VALARM list; a list with one DISPLAY and one
        // unsupported alarm gives a single put.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Mapped<AlarmData, TreeOperation<Alarms>>(
                        PutEntityOperation::new,
                        new Sieved<>(new SupportedAction(), new Mapped<VAlarm, AlarmData>(alarm -> new VAlarmData(alarm, instantData), alarms)))
                        .iterator());
    }
}

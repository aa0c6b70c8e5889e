/*
 * Copies instance metadata into a biweekly event, as one step in building an iCalendar.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;

import org.dmfs.jems.procedure.BiProcedure;

public final class PutMetaData implements BiProcedure<ICalendar, VEvent>
{
    private final InstanceMetaData metaData;

    public PutMetaData(InstanceMetaData metaData)
    {
        this.metaData = metaData;
    }

    @Override
    public void process(ICalendar destination, VEvent event)
    {
        // Only the UID is written, overwriting any UID the event already has; the destination
        // calendar is not touched.
        event.setUid(metaData.Uid());
    }
}

/*
 * Wraps a biweekly VEvent as InstanceMetaData, so the UID is read from the event on each call
 * rather than copied at construction.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;
import com.meltarix.davsync.syncframework.model.Id;

public final class VEventMetaData implements InstanceMetaData
{

    private final VEvent event;

    public VEventMetaData(VEvent event)
    {
        this.event = event;
    }

    @Override
    public String Uid()
    {
        return event.getUid().getValue();
    }

    @Override
    public Id<InstanceMetaData> id()
    {
        // Every instance returns the same type-wide ID, so no two metadata objects are told apart
        // by id.
        return ID;
    }
}

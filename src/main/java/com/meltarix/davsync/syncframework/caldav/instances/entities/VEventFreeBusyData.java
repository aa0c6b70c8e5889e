package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * The availability of a {@link VEvent}: TRANSP:TRANSPARENT is free, anything else (OPAQUE is the default) busy.
 */
public final class VEventFreeBusyData implements FreeBusyData
{
    private final VEvent event;


    public VEventFreeBusyData(VEvent event)
    {
        this.event = event;
    }


    @Override
    public Availability value()
    {
        return event.getTransparency() != null && event.getTransparency().isTransparent() ? Availability.FREE : Availability.BUSY;
    }


    @Override
    public Id<FreeBusyData> id()
    {
        return ID;
    }
}

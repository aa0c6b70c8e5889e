/*
 * Exposes the LOCATION text of a VEvent as location data, read again on each call.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * The LOCATION of a {@link VEvent}, {@code null} where the event has none.
 */
public final class VEventLocationData implements LocationData
{
    private final VEvent event;


    public VEventLocationData(VEvent event)
    {
        this.event = event;
    }


    @Override
    public String location()
    {
        // A LOCATION with an empty value is returned as it is, not turned into null.
        return event.getLocation() == null ? null : event.getLocation().getValue();
    }


    @Override
    public Id<LocationData> id()
    {
        return ID;
    }
}

/*
 * Sets or removes the LOCATION property of an event from location data.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Location;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;

import org.dmfs.jems.procedure.BiProcedure;


/**
 * Writes the location into LOCATION of an event; an empty location removes it.
 */
public final class PutLocationData implements BiProcedure<ICalendar, VEvent>
{
    private final LocationData locationData;


    public PutLocationData(LocationData locationData)
    {
        this.locationData = locationData;
    }


    @Override
    public void process(ICalendar destination, VEvent event)
    {
        String location = locationData.location();
        // Both null and an empty string remove LOCATION instead of writing an empty one.
        event.setLocation(location == null || location.isEmpty() ? null : new Location(location));
    }
}

package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Transparency;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;

import org.dmfs.jems.procedure.BiProcedure;


/**
 * Writes the availability into TRANSP of an event: free is TRANSPARENT, tentative and busy are OPAQUE.
 */
public final class PutFreeBusyData implements BiProcedure<ICalendar, VEvent>
{
    private final FreeBusyData freeBusyData;


    public PutFreeBusyData(FreeBusyData freeBusyData)
    {
        this.freeBusyData = freeBusyData;
    }


    @Override
    public void process(ICalendar destination, VEvent event)
    {
        event.setTransparency(freeBusyData.value() == FreeBusyData.Availability.FREE ? Transparency.transparent() : Transparency.opaque());
    }
}

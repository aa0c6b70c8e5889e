/*
 * Turns a StatusData value into the matching iCalendar STATUS property on a biweekly VEvent when
 * the event is being written into a calendar.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Status;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;

import org.dmfs.jems.procedure.BiProcedure;

public final class PutStatusData implements BiProcedure<ICalendar, VEvent>
{

    private final StatusData statusData;

    public PutStatusData(StatusData statusData)
    {
        this.statusData = statusData;
    }

    @Override
    public void process(ICalendar destination, VEvent event)
    {

        // The switch is over an enum, so a null value() throws NullPointerException here.
        switch (statusData.value())
        {
            case TENTATIVE:
                event.setStatus(Status.tentative());
                break;
            case CANCELLED:
                event.setStatus(Status.cancelled());
                break;

            case CONFIRMED:
                event.setStatus(Status.confirmed());
                break;
            // Any value other than the three named cases, including any constant added later, is
            // written as NEEDS-ACTION.
            default:
                event.setStatus(Status.needsAction());
                break;
        }
    }
}

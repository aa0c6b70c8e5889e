/*
 * Maps the STATUS property of a VEvent to the framework's status, read again on each value() call.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * The STATUS of a {@link VEvent}; any status other than TENTATIVE, CONFIRMED and CANCELLED is {@link Status#NONE}.
 */
public final class VEventStatusData implements StatusData
{
    private final VEvent event;


    public VEventStatusData(VEvent event)
    {
        this.event = event;
    }


    @Override
    public Status value()
    {
        // Checks run in the order tentative, confirmed, cancelled; a missing status and any other
        // value, such as an X- status, give NONE.
        biweekly.property.Status status = event.getStatus();
        if (status == null)
        {
            return Status.NONE;
        }
        if (status.isTentative())
        {
            return Status.TENTATIVE;
        }
        if (status.isConfirmed())
        {
            return Status.CONFIRMED;
        }
        return status.isCancelled() ? Status.CANCELLED : Status.NONE;
    }


    @Override
    public Id<StatusData> id()
    {
        // Returns the shared ID constant, the same for every event.
        return ID;
    }
}

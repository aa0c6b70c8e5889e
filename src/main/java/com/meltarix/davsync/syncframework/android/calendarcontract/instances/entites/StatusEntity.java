/*
 * Reads the event status column of an event row snapshot and maps it onto a Status, returning the
 * shared ID constant of StatusData as the entity id.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;


public final class StatusEntity implements StatusData
{
    private final RowSnapshot<CalendarContract.Events> eventRowSnapshot;


    public StatusEntity(RowSnapshot<CalendarContract.Events> eventRowSnapshot)
    {
        this.eventRowSnapshot = eventRowSnapshot;
    }


    @Override
    public Status value()
    {
        // A missing eventStatus falls back to -1, which matches none of the three constants. So a
        // row without a status, or with an unknown one, gives NONE.
        switch (new Backed<>(eventRowSnapshot.values().data("eventStatus", Integer::parseInt), -1).value())
        {
            case CalendarContract.Events.STATUS_TENTATIVE:
                return Status.TENTATIVE;
            case CalendarContract.Events.STATUS_CONFIRMED:
                return Status.CONFIRMED;
            case CalendarContract.Events.STATUS_CANCELED:
                return Status.CANCELLED;
            default:
                return Status.NONE;
        }
    }


    @Override
    public Id<StatusData> id()
    {
        return ID;
    }
}

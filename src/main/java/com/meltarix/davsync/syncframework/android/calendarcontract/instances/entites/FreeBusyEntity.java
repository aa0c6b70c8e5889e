/*
 * Reads the availability column of an event row snapshot and maps it onto an Availability,
 * returning the shared ID constant of FreeBusyData as the entity id.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;


public final class FreeBusyEntity implements FreeBusyData
{
    private final RowSnapshot<CalendarContract.Events> eventRowSnapshot;


    public FreeBusyEntity(RowSnapshot<CalendarContract.Events> eventRowSnapshot)
    {
        this.eventRowSnapshot = eventRowSnapshot;
    }


    @Override
    public Availability value()
    {
        // A missing value falls back to -1. That value, AVAILABILITY_BUSY and any other unlisted
        // number all reach the default branch and give BUSY.
        switch (new Backed<>(eventRowSnapshot.values().data("availability", Integer::parseInt), -1).value())
        {
            case CalendarContract.Events.AVAILABILITY_FREE:
                return Availability.FREE;
            case CalendarContract.Events.AVAILABILITY_TENTATIVE:
                return Availability.TENTATIVE;
            default:
                return Availability.BUSY;
        }
    }


    @Override
    public Id<FreeBusyData> id()
    {
        return ID;
    }
}

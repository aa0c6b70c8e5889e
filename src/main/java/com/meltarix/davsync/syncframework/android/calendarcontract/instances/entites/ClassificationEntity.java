/*
 * Reads the access level of an event row snapshot and maps it onto a Classification, returning the
 * shared ID constant of ClassificationData as the entity id.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;


public final class ClassificationEntity implements ClassificationData
{
    private final RowSnapshot<CalendarContract.Events> eventRowSnapshot;


    public ClassificationEntity(RowSnapshot<CalendarContract.Events> eventRowSnapshot)
    {
        this.eventRowSnapshot = eventRowSnapshot;
    }


    @Override
    public Classification value()
    {
        // The accessLevel column is parsed as an integer, and Backed falls back to -1 when it has
        // no value. Neither -1 nor ACCESS_DEFAULT matches a case, so both end in DEFAULT.
        switch (new Backed<>(eventRowSnapshot.values().data("accessLevel", Integer::parseInt), -1).value())
        {
            case CalendarContract.Events.ACCESS_PUBLIC:
                return Classification.PUBLIC;
            case CalendarContract.Events.ACCESS_PRIVATE:
                return Classification.PRIVATE;
            case CalendarContract.Events.ACCESS_CONFIDENTIAL:
                return Classification.CONFIDENTIAL;
            default:
                return Classification.DEFAULT;
        }
    }


    @Override
    public Id<ClassificationData> id()
    {
        return ID;
    }
}

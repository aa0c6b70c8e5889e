/*
 * Copies the location text of a LocationData into the EVENT_LOCATION column of an event row,
 * delegating to a CharSequenceRowData for that single column.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;

import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.DelegatingRowData;


public final class LocationRowData extends DelegatingRowData<CalendarContract.Events>
{
    public LocationRowData(LocationData data)
    {
        super(new CharSequenceRowData<>(CalendarContract.Events.EVENT_LOCATION, data.location()));
    }
}

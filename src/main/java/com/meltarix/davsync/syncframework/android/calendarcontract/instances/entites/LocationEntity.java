/*
 * Exposes the event's location column as location data, read from the snapshot on each call.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.LocationData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;

public final class LocationEntity implements LocationData {
    private final RowSnapshot<Events> eventRowSnapshot;


    public LocationEntity(RowSnapshot<Events> rowSnapshot) {
        this.eventRowSnapshot = rowSnapshot;
    }


    @Override
    public String location() {
        // An absent location column yields an empty string, so this method never returns null.
        return new Backed<>(eventRowSnapshot.values().data(Events.EVENT_LOCATION, locations -> locations), "").value();
    }


    @Override
    public Id<LocationData> id() {
        return LocationData.ID;
    }

}

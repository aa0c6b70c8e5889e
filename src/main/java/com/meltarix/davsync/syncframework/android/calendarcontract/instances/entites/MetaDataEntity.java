/*
 * Exposes the event's "uid2445" column as instance metadata; the value is read on each call and is
 * never null.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;

public final class MetaDataEntity implements InstanceMetaData {
    private final RowSnapshot<Events> eventRowSnapshot;


    public MetaDataEntity(RowSnapshot<Events> rowSnapshot) {
        this.eventRowSnapshot = rowSnapshot;
    }


    /**
     * The capitalised name comes from the InstanceMetaData method this overrides, so renaming it
     * here alone would break the override.
     */
    @Override
    public String Uid() {
        // Reads the "uid2445" column. Like the other entities, an absent value
        // is turned into an empty string.
        return new Backed<>(eventRowSnapshot.values()
                .data("uid2445", (String uid) -> uid), "").value();
    }

    @Override
    public Id<InstanceMetaData> id() {
        return InstanceMetaData.ID;
    }
}

/*
 * Exposes the event's title and description columns as subject data, read from the snapshot on
 * each call.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.entites;

import android.provider.CalendarContract.Events;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.single.combined.Backed;

public final class SubjectEntity implements SubjectData {

    private final RowSnapshot<Events> eventRowSnapshot;


    public SubjectEntity(RowSnapshot<Events> rowSnapshot) {
        this.eventRowSnapshot = rowSnapshot;
    }


    @Override
    public String title() {
        // An absent title column gives an empty string, so callers never receive null.
        return new Backed<>(eventRowSnapshot.values().data(Events.TITLE, title -> title), "").value();
    }


    @Override
    public String description() {
        // Handled the same way as the title: an absent description becomes an empty string.
        return new Backed<>(eventRowSnapshot.values().data(Events.DESCRIPTION, description -> description), "").value();
    }


    @Override
    public Id<SubjectData> id() {
        return SubjectData.ID;
    }
}

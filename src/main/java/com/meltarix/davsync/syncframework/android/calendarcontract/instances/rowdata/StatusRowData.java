/*
 * Maps a status value to the integer stored in the event row's "eventStatus" column. The lookup is
 * evaluated lazily, when the row data updates a builder.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.StatusData;

import org.dmfs.android.contentpal.rowdata.DelegatingRowData;

public final class StatusRowData extends DelegatingRowData<CalendarContract.Events> {
    public StatusRowData(StatusData rdata) {
        super(new LazyIntegerRowData<>("eventStatus", () -> {
            switch (rdata.value()) {
                case CANCELLED:
                    return CalendarContract.Events.STATUS_CANCELED;
                case CONFIRMED:
                    return CalendarContract.Events.STATUS_CONFIRMED;
                // Any status other than CANCELLED or CONFIRMED is stored as tentative, so unlisted
                // values still produce a valid column value.
                default:
                    return CalendarContract.Events.STATUS_TENTATIVE;
            }
        }));
    }
}

/*
 * Maps free/busy data to the integer stored in the event row's "availability" column. The mapping
 * is computed lazily, when the row data is applied to a builder.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.FreeBusyData;

import org.dmfs.android.contentpal.rowdata.DelegatingRowData;

public final class FreeBusyRowData extends DelegatingRowData<CalendarContract.Events> {
    public FreeBusyRowData(FreeBusyData data) {
        super(new LazyIntegerRowData<>("availability", () -> {
            switch (data.value()) {
                case FREE:
                    return CalendarContract.Events.AVAILABILITY_FREE;
                case TENTATIVE:
                    return CalendarContract.Events.AVAILABILITY_TENTATIVE;
                // Any value other than FREE or TENTATIVE is written as busy, so this is the
                // fallback for unlisted values.
                default:
                    return CalendarContract.Events.AVAILABILITY_BUSY;
            }
        }));
    }
}

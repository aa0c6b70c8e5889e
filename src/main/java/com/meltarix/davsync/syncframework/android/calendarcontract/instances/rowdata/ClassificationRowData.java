/*
 * Maps a classification value to the integer access level stored in the event row's "accessLevel"
 * column. The switch runs through LazyIntegerRowData, so it runs when the row data updates an
 * operation builder, not when this object is built.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;

import org.dmfs.android.contentpal.rowdata.DelegatingRowData;

public final class ClassificationRowData extends DelegatingRowData<CalendarContract.Events> {
    public ClassificationRowData(ClassificationData cdata) {
        super(new LazyIntegerRowData<>("accessLevel", () -> {
            switch (cdata.value()) {
                case PUBLIC:
                    return CalendarContract.Events.ACCESS_PUBLIC;
                case PRIVATE:
                    return CalendarContract.Events.ACCESS_PRIVATE;
                case CONFIDENTIAL:
                    return CalendarContract.Events.ACCESS_CONFIDENTIAL;
                // Values other than PUBLIC, PRIVATE and CONFIDENTIAL are written as the provider's
                // default access level.
                default:
                    return CalendarContract.Events.ACCESS_DEFAULT;
            }
        }));
    }
}

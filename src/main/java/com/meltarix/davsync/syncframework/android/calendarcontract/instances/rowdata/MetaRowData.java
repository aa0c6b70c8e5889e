/*
 * Copies the instance's UID into the event row's "uid2445" column as character data. The UID is
 * the only instance metadata this row data writes.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstanceMetaData;

import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.DelegatingRowData;

public final class MetaRowData extends DelegatingRowData<CalendarContract.Events> {
    public MetaRowData(InstanceMetaData data) {
        super(new CharSequenceRowData<>("uid2445", data.Uid()));
    }
}

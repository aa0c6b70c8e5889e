/*
 * Writes the title and description of a SubjectData into the TITLE and DESCRIPTION columns of an
 * event row. A Composite of two CharSequenceRowData applies both to the same builder.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;

import org.dmfs.android.contentpal.rowdata.CharSequenceRowData;
import org.dmfs.android.contentpal.rowdata.Composite;
import org.dmfs.android.contentpal.rowdata.DelegatingRowData;


public final class SubjectRowData extends DelegatingRowData<CalendarContract.Events>
{
    public SubjectRowData(SubjectData data)
    {
        super(new Composite<CalendarContract.Events>(
                new CharSequenceRowData<>(CalendarContract.Events.TITLE, data.title()),
                new CharSequenceRowData<>(CalendarContract.Events.DESCRIPTION, data.description())));
    }
}

/*
 * Fills a reminder row builder with the minutes and method of one alarm.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The minutes and method of a reminder row, from an {@link AlarmData}.
 */
public final class ReminderRowData implements RowData<CalendarContract.Reminders>
{
    private final AlarmData alarmData;


    public ReminderRowData(AlarmData alarmData)
    {
        this.alarmData = alarmData;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        // The method is derived by ReminderStateRowData.method, so EMAIL maps to METHOD_EMAIL and
        // any other action to METHOD_ALERT. No action filtering happens here.
        return builder
                .withValue(CalendarContract.Reminders.MINUTES, alarmData.minutes())
                .withValue(CalendarContract.Reminders.METHOD, ReminderStateRowData.method(alarmData.action()));
    }
}

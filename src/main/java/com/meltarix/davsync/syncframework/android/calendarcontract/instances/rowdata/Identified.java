package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The instance id of an event row, in _SYNC_ID. The id of an exception ("uid@&lt;recurrence ms&gt;") also names its original
 * event ("uid@master") in ORIGINAL_SYNC_ID and the instance it replaces in ORIGINAL_INSTANCE_TIME.
 */
public final class Identified implements RowData<CalendarContract.Events>
{
    private final String instanceId;


    public Identified(Id<Instance> instanceId)
    {
        this(instanceId.toString());
    }


    public Identified(String instanceId)
    {
        this.instanceId = instanceId;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        String recurrence = instanceId.substring(instanceId.lastIndexOf('@') + 1);
        if (instanceId.contains("@") && !"master".equals(recurrence))
        {
            builder.withValue(CalendarContract.Events.ORIGINAL_SYNC_ID, instanceId.substring(0, instanceId.lastIndexOf('@')) + "@master")
                    .withValue(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, Long.parseLong(recurrence));
        }
        return builder.withValue(CalendarContract.Events._SYNC_ID, instanceId);
    }
}

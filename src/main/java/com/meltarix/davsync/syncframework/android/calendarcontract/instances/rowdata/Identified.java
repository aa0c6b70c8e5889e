package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The instance id of an event row, in _SYNC_ID.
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
        return builder.withValue(CalendarContract.Events._SYNC_ID, instanceId);
    }
}

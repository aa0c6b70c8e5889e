// Stand-in for org.dmfs CalendarPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.calendarpal.operations;

import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.optional.Optional;


/**
 * An operation on a row of a table that refers to an event (like reminders), with the event id filled in.
 */
public final class EventRelated<T> implements Operation<T>
{
    private final RowSnapshot<CalendarContract.Events> event;
    private final Operation<T> delegate;


    public EventRelated(RowSnapshot<CalendarContract.Events> event, Operation<T> delegate)
    {
        this.event = event;
        this.delegate = delegate;
    }


    @Override
    public Optional<SoftRowReference<T>> reference()
    {
        return delegate.reference();
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        return transactionContext.resolved(event.reference())
                .builderWithReferenceData(transactionContext, delegate.contentOperationBuilder(transactionContext), CalendarContract.Reminders.EVENT_ID);
    }
}

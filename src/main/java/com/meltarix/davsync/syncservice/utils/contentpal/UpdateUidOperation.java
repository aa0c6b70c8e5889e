/*
 * A contentpal update operation that writes a new random UID into one event row. reference() tells
 * the transaction which row the operation touches, and contentOperationBuilder resolves that
 * reference inside the transaction. This lets the operation work for a row inserted earlier in the
 * same transaction. Each call to the builder draws a different UUID.
 */
package com.meltarix.davsync.syncservice.utils.contentpal;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;

import java.util.UUID;


/**
 * Gives an event a new random UID.
 */
public final class UpdateUidOperation implements Operation<CalendarContract.Events>
{
    private final Account account;
    private final RowSnapshot<CalendarContract.Events> event;


    public UpdateUidOperation(Account account, RowSnapshot<CalendarContract.Events> event)
    {
        this.account = account;
        this.event = event;
    }


    @Override
    public Optional<SoftRowReference<CalendarContract.Events>> reference()
    {
        // Always present, since the operation always targets the snapshot's row.
        return new Present<>(event.reference());
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        // Resolving through the transaction context turns a reference that is still pending into
        // the row's actual reference before the update is built.
        return transactionContext.resolved(event.reference())
                .putOperationBuilder(transactionContext)
                .withValue(CalendarContract.Events.UID_2445, UUID.randomUUID().toString());
    }
}

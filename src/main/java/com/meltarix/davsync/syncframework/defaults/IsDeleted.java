/*
 * Builds a selection for calendar event rows whose deleted flag is set, as a placeholder clause
 * plus its argument.
 */
package com.meltarix.davsync.syncframework.defaults;

import android.provider.CalendarContract;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.Collections;
import java.util.List;


/**
 * Selects the event rows that are marked deleted (DELETED = 1).
 */
public final class IsDeleted implements Predicate<CalendarContract.Events>
{
    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        // The value is bound through arguments below, so the clause stays a fixed string with one
        // ? placeholder.
        return CalendarContract.Events.DELETED + " = ?";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return Collections.singletonList("1");
    }
}

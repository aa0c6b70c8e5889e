// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import android.provider.BaseColumns;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.List;


public final class IdIn<T> implements Predicate<T>
{
    private final Predicate<T> delegate;


    public IdIn(Iterable<?> ids)
    {
        this.delegate = new In<>(BaseColumns._ID, ids);
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return delegate.selection(transactionContext);
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return delegate.arguments(transactionContext);
    }
}

// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.List;


public final class Not<T> implements Predicate<T>
{
    private final Predicate<? super T> delegate;


    public Not(Predicate<? super T> delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return "NOT (" + delegate.selection(transactionContext) + ")";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return delegate.arguments(transactionContext);
    }
}

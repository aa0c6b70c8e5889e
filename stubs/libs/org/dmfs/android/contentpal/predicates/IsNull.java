// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.Collections;
import java.util.List;


public final class IsNull<T> implements Predicate<T>
{
    private final String column;


    public IsNull(String column)
    {
        this.column = column;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return column + " IS NULL";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return Collections.emptyList();
    }
}

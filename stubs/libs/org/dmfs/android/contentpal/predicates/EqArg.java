// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.Collections;
import java.util.List;


public final class EqArg<T> implements Predicate<T>
{
    private final String column;
    private final Object value;


    public EqArg(String column, Object value)
    {
        this.column = column;
        this.value = value;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return column + " = ?";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return Collections.singletonList(String.valueOf(value));
    }
}

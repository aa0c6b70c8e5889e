// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Rows whose column has one of the given values (compared as strings).
 */
public final class In<T> implements Predicate<T>
{
    private final String column;
    private final Iterable<?> values;


    public In(String column, Iterable<?> values)
    {
        this.column = column;
        this.values = values;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        List<String> arguments = arguments(transactionContext);
        return arguments.isEmpty() ? "0" : column + " IN (" + String.join(",", Collections.nCopies(arguments.size(), "?")) + ")";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        List<String> result = new ArrayList<>();
        for (Object value : values)
        {
            result.add(String.valueOf(value));
        }
        return result;
    }
}

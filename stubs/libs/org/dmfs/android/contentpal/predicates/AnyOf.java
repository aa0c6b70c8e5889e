// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Rows that satisfy any predicate; all rows if there is none.
 */
public final class AnyOf<T> implements Predicate<T>
{
    private final Iterable<? extends Predicate<? super T>> predicates;


    @SafeVarargs
    public AnyOf(Predicate<? super T>... predicates)
    {
        this(Arrays.asList(predicates));
    }


    public AnyOf(Iterable<? extends Predicate<? super T>> predicates)
    {
        this.predicates = predicates;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return new Joined(" OR ", "1", predicates).selection(transactionContext);
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        List<String> result = new ArrayList<>();
        for (Predicate<?> predicate : predicates)
        {
            result.addAll(predicate.arguments(transactionContext));
        }
        return result;
    }
}

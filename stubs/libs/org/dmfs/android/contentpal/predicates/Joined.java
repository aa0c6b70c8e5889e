// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * The selections of predicates in parentheses, joined by an operator.
 */
final class Joined
{
    private final String operator;
    private final String empty;
    private final Iterable<? extends Predicate<?>> predicates;


    Joined(String operator, String empty, Iterable<? extends Predicate<?>> predicates)
    {
        this.operator = operator;
        this.empty = empty;
        this.predicates = predicates;
    }


    CharSequence selection(TransactionContext transactionContext)
    {
        StringBuilder result = new StringBuilder();
        for (Predicate<?> predicate : predicates)
        {
            if (result.length() > 0)
            {
                result.append(operator);
            }
            result.append('(').append(predicate.selection(transactionContext)).append(')');
        }
        return result.length() == 0 ? empty : result;
    }
}

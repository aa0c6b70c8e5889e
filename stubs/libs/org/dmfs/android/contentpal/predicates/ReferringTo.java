// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.List;


/**
 * Rows whose column holds the id of the given row.
 */
public final class ReferringTo<T> implements Predicate<T>
{
    private final String column;
    private final RowSnapshot<?> rowSnapshot;


    public ReferringTo(String column, RowSnapshot<?> rowSnapshot)
    {
        this.column = column;
        this.rowSnapshot = rowSnapshot;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return transactionContext.resolved(rowSnapshot.reference()).predicate(transactionContext, column).selection(transactionContext);
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return transactionContext.resolved(rowSnapshot.reference()).predicate(transactionContext, column).arguments(transactionContext);
    }
}

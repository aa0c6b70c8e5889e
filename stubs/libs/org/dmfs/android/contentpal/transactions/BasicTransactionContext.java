// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.transactions;

import org.dmfs.android.contentpal.RowReference;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.HashMap;
import java.util.Map;


/**
 * Remembers how the rows that operations inserted are referred to.
 */
public final class BasicTransactionContext implements TransactionContext
{
    private final Map<SoftRowReference<?>, RowReference<?>> references = new HashMap<>();


    @SuppressWarnings("unchecked")
    @Override
    public <T> RowReference<T> resolved(SoftRowReference<T> reference)
    {
        return references.containsKey(reference) ? (RowReference<T>) references.get(reference) : reference.resolved();
    }


    public boolean knows(SoftRowReference<?> reference)
    {
        return references.containsKey(reference);
    }


    public <T> void with(SoftRowReference<T> reference, RowReference<T> resolved)
    {
        references.put(reference, resolved);
    }
}

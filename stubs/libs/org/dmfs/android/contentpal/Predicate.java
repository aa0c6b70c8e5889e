// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import java.util.List;


/**
 * An SQL selection with its arguments.
 */
public interface Predicate<T>
{
    CharSequence selection(TransactionContext transactionContext);

    List<String> arguments(TransactionContext transactionContext);
}

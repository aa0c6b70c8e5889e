// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.content.ContentProviderOperation;


public interface RowReference<T>
{
    ContentProviderOperation.Builder putOperationBuilder(TransactionContext transactionContext);

    ContentProviderOperation.Builder deleteOperationBuilder(TransactionContext transactionContext);

    /**
     * Adds the id of the row to the given column of the builder.
     */
    ContentProviderOperation.Builder builderWithReferenceData(TransactionContext transactionContext, ContentProviderOperation.Builder builder,
                                                              String column);

    /**
     * A selection of the row in the given column.
     */
    Predicate<Object> predicate(TransactionContext transactionContext, String column);
}

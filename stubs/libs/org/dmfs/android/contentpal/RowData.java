// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.content.ContentProviderOperation;


/**
 * Values of a row, written into an operation builder.
 */
public interface RowData<T>
{
    ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder);
}

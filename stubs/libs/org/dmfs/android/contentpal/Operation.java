// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.content.ContentProviderOperation;

import org.dmfs.jems.optional.Optional;


/**
 * One write to a content provider. A present {@link #reference()} names the row it writes, so later operations can refer to it.
 */
public interface Operation<T>
{
    Optional<SoftRowReference<T>> reference();

    ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext);
}

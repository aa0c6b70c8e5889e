// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

/**
 * A reference to a row that may not exist yet; a {@link TransactionContext} resolves it.
 */
public interface SoftRowReference<T>
{
    /**
     * The reference as resolved when nothing is known about the row in the transaction.
     */
    RowReference<T> resolved();
}

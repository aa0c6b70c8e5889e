// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.operations;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;


public final class Delete<T> implements Operation<T>
{
    private final RowSnapshot<T> rowSnapshot;


    public Delete(RowSnapshot<T> rowSnapshot)
    {
        this.rowSnapshot = rowSnapshot;
    }


    @Override
    public Optional<SoftRowReference<T>> reference()
    {
        return new Present<>(rowSnapshot.reference());
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        return transactionContext.resolved(rowSnapshot.reference()).deleteOperationBuilder(transactionContext);
    }
}

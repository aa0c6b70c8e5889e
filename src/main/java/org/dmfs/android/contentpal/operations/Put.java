/*
 * Put keeps a row snapshot and the data to write into it. reference() always reports the
 * snapshot's row as present. contentOperationBuilder resolves that row reference through the
 * transaction context, takes the resolved row's put builder and lets the row data add its values
 * to it.
 */
package org.dmfs.android.contentpal.operations;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;

/**
 * An {@link Operation} that puts the given {@link RowData} into the row of a {@link RowSnapshot}.
 */
public final class Put<T> implements Operation<T>
{
    private final RowSnapshot<T> mRowSnapshot;
    private final RowData<T> mData;


    public Put(RowSnapshot<T> rowSnapshot, RowData<T> data)
    {
        mRowSnapshot = rowSnapshot;
        mData = data;
    }


    @Override
    public Optional<SoftRowReference<T>> reference()
    {
        return new Present<>(mRowSnapshot.reference());
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        // The snapshot's reference is passed through transactionContext.resolved(...) and not used
        // as it stands. The put builder it yields is then handed to mData.updatedBuilder, and that
        // call's result is the builder returned.
        return mData.updatedBuilder(transactionContext, transactionContext.resolved(mRowSnapshot.reference()).putOperationBuilder(transactionContext));
    }
}

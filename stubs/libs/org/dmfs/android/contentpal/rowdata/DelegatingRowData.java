// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


public abstract class DelegatingRowData<T> implements RowData<T>
{
    private final RowData<T> delegate;


    public DelegatingRowData(RowData<T> delegate)
    {
        this.delegate = delegate;
    }


    @Override
    public final ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        return delegate.updatedBuilder(transactionContext, builder);
    }
}

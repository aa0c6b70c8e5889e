// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.iterable.adapters.PresentValues;

import java.util.Arrays;


public final class Composite<T> implements RowData<T>
{
    private final Iterable<? extends RowData<? super T>> delegates;


    @SafeVarargs
    public Composite(RowData<? super T>... delegates)
    {
        this(Arrays.asList(delegates));
    }


    @SafeVarargs
    public Composite(org.dmfs.jems.optional.Optional<? extends RowData<? super T>>... delegates)
    {
        this(new PresentValues<RowData<? super T>>(delegates));
    }


    public Composite(Iterable<? extends RowData<? super T>> delegates)
    {
        this.delegates = delegates;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        ContentProviderOperation.Builder result = builder;
        for (RowData<? super T> delegate : delegates)
        {
            result = delegate.updatedBuilder(transactionContext, result);
        }
        return result;
    }
}

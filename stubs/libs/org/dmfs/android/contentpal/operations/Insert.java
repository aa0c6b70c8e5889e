// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.operations;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;


public final class Insert<T> implements Operation<T>
{
    private final Table<T> table;
    private final RowData<T> data;


    public Insert(Table<T> table, RowData<T> data)
    {
        this.table = table;
        this.data = data;
    }


    /**
     * This stub gives no reference for the inserted row, unlike ContentPal, whose insert names its
     * new row for later operations.
     */
    @Override
    public Optional<SoftRowReference<T>> reference()
    {
        return Absent.absent();
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        return data.updatedBuilder(transactionContext, table.insertOperation(UriParams.NONE));
    }
}

// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowDataSnapshot;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.single.combined.Backed;


/**
 * The values of the projected columns of a snapshot, absent ones written as null.
 */
public final class SnapshotRowData<T> implements RowData<T>
{
    private final Projection<? super T> projection;
    private final RowDataSnapshot<?> snapshot;


    public SnapshotRowData(Projection<? super T> projection, RowDataSnapshot<?> snapshot)
    {
        this.projection = projection;
        this.snapshot = snapshot;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        ContentProviderOperation.Builder result = builder;
        for (String column : projection.toArray())
        {
            result = result.withValue(column, new Backed<String>(snapshot.data(column, value -> value), (String) null).value());
        }
        return result;
    }
}

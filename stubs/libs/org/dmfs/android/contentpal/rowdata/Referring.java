// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.android.contentpal.TransactionContext;


/**
 * Writes the id of another row (which may be inserted in the same transaction) into a column.
 */
public final class Referring<T> implements RowData<T>
{
    private final String column;
    private final RowSnapshot<?> rowSnapshot;


    public Referring(String column, RowSnapshot<?> rowSnapshot)
    {
        this.column = column;
        this.rowSnapshot = rowSnapshot;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        return transactionContext.resolved(rowSnapshot.reference()).builderWithReferenceData(transactionContext, builder, column);
    }
}

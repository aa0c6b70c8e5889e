// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;


public final class CharSequenceRowData<T> implements RowData<T>
{
    private final String column;
    private final CharSequence value;


    public CharSequenceRowData(String column, CharSequence value)
    {
        this.column = column;
        this.value = value;
    }


    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder)
    {
        return builder.withValue(column, value == null ? null : value.toString());
    }
}

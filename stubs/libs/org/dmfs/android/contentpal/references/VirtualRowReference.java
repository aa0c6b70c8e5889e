// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.references;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.RowReference;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.android.contentpal.UriParams;


/**
 * A reference to a row that is yet to be inserted. Until a transaction knows the row, writing it inserts it. The transaction
 * then refers to it by the index of the insert ({@link #atIndex(int)}) and, once written, by its id ({@link #atId(long)}).
 */
public final class VirtualRowReference<T> implements SoftRowReference<T>
{
    private final Table<T> table;


    public VirtualRowReference(Table<T> table)
    {
        this.table = table;
    }


    @Override
    public RowReference<T> resolved()
    {
        return new RowReference<T>()
        {
            @Override
            public ContentProviderOperation.Builder putOperationBuilder(TransactionContext transactionContext)
            {
                return table.insertOperation(UriParams.NONE);
            }


            @Override
            public ContentProviderOperation.Builder deleteOperationBuilder(TransactionContext transactionContext)
            {
                throw new UnsupportedOperationException("A row that was never inserted can't be deleted");
            }


            @Override
            public ContentProviderOperation.Builder builderWithReferenceData(TransactionContext transactionContext,
                                                                             ContentProviderOperation.Builder builder, String column)
            {
                throw new IllegalStateException("Referring to a row that was never inserted");
            }


            @Override
            public Predicate<Object> predicate(TransactionContext transactionContext, String column)
            {
                throw new IllegalStateException("Selecting by a row that was never inserted");
            }
        };
    }


    public RowReference<T> atIndex(int index)
    {
        return new RowReference<T>()
        {
            @Override
            public ContentProviderOperation.Builder putOperationBuilder(TransactionContext transactionContext)
            {
                return table.updateOperation(UriParams.NONE).withSelection("_id = ?", new String[] { "-1" }).withSelectionBackReference(0, index);
            }


            @Override
            public ContentProviderOperation.Builder deleteOperationBuilder(TransactionContext transactionContext)
            {
                return table.deleteOperation(UriParams.NONE).withSelection("_id = ?", new String[] { "-1" }).withSelectionBackReference(0, index);
            }


            @Override
            public ContentProviderOperation.Builder builderWithReferenceData(TransactionContext transactionContext,
                                                                             ContentProviderOperation.Builder builder, String column)
            {
                return builder.withValueBackReference(column, index);
            }


            @Override
            public Predicate<Object> predicate(TransactionContext transactionContext, String column)
            {
                throw new IllegalStateException("Selecting by a row that is being inserted");
            }
        };
    }


    public RowReference<T> atId(long id)
    {
        return new RowUriReference<>(table, id);
    }
}

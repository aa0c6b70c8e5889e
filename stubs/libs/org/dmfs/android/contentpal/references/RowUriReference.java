// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.references;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.RowReference;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.predicates.EqArg;


/**
 * A reference to an existing row by its {@code _id}.
 */
public final class RowUriReference<T> implements SoftRowReference<T>, RowReference<T>
{
    private final Table<T> table;
    private final long id;


    public RowUriReference(Table<T> table, long id)
    {
        this.table = table;
        this.id = id;
    }


    @Override
    public RowReference<T> resolved()
    {
        return this;
    }


    @Override
    public ContentProviderOperation.Builder putOperationBuilder(TransactionContext transactionContext)
    {
        return table.updateOperation(UriParams.NONE).withSelection("_id = ?", new String[] { Long.toString(id) });
    }


    @Override
    public ContentProviderOperation.Builder deleteOperationBuilder(TransactionContext transactionContext)
    {
        return table.deleteOperation(UriParams.NONE).withSelection("_id = ?", new String[] { Long.toString(id) });
    }


    @Override
    public ContentProviderOperation.Builder builderWithReferenceData(TransactionContext transactionContext, ContentProviderOperation.Builder builder,
                                                                     String column)
    {
        return builder.withValue(column, id);
    }


    @Override
    public Predicate<Object> predicate(TransactionContext transactionContext, String column)
    {
        return new EqArg<>(column, id);
    }
}

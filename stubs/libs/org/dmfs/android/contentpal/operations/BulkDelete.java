// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.operations;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;


/**
 * Deletes all rows of a table that match a predicate.
 */
public final class BulkDelete<T> implements Operation<T>
{
    private final Table<T> table;
    private final Predicate<? super T> predicate;


    public BulkDelete(Table<T> table, Predicate<? super T> predicate)
    {
        this.table = table;
        this.predicate = predicate;
    }


    @Override
    public Optional<SoftRowReference<T>> reference()
    {
        return new Absent<>();
    }


    @Override
    public ContentProviderOperation.Builder contentOperationBuilder(TransactionContext transactionContext)
    {
        return table.deleteOperation(UriParams.NONE)
                .withSelection(predicate.selection(transactionContext).toString(),
                        predicate.arguments(transactionContext).toArray(new String[0]));
    }
}

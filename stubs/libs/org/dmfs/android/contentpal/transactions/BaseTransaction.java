// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.transactions;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Operation;

import java.util.ArrayList;
import java.util.List;


/**
 * Operations applied together in one batch.
 */
public final class BaseTransaction
{
    private final List<Operation<?>> operations;


    public BaseTransaction()
    {
        this(new ArrayList<>());
    }


    private BaseTransaction(List<Operation<?>> operations)
    {
        this.operations = operations;
    }


    public BaseTransaction with(Iterable<? extends Operation<?>> moreOperations)
    {
        List<Operation<?>> all = new ArrayList<>(operations);
        for (Operation<?> operation : moreOperations)
        {
            all.add(operation);
        }
        return new BaseTransaction(all);
    }


    public void commit(ContentProviderClient client) throws RemoteException, OperationApplicationException
    {
        // The stub starts a new context on every commit and drops the results of applyBatch, so
        // rows inserted here are not remembered for a later commit; ContentPal's commit instead
        // returns a transaction that keeps them.
        BasicTransactionContext context = new BasicTransactionContext();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (Operation<?> operation : operations)
        {
            batch.add(operation.contentOperationBuilder(context).build());
        }
        client.applyBatch(batch);
    }
}

// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.queues;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.os.Parcel;
import android.os.RemoteException;

import org.dmfs.android.contentpal.Operation;
import org.dmfs.android.contentpal.OperationsQueue;
import org.dmfs.android.contentpal.SoftRowReference;
import org.dmfs.android.contentpal.references.VirtualRowReference;
import org.dmfs.android.contentpal.transactions.BasicTransactionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * Collects operations and writes them in batches of at most the given size (in parcelled bytes), and on {@link #flush()}. Rows
 * inserted in a batch are referred to by back references inside it and by their ids after it.
 */
public final class BasicOperationsQueue implements OperationsQueue
{
    private final ContentProviderClient client;
    private final int maxSize;
    private final BasicTransactionContext context = new BasicTransactionContext();
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    private final Map<Integer, VirtualRowReference<?>> inserted = new HashMap<>();
    private int size;


    public BasicOperationsQueue(ContentProviderClient client)
    {
        this(client, 256 * 1024);
    }


    public BasicOperationsQueue(ContentProviderClient client, int maxSize)
    {
        this.client = client;
        this.maxSize = maxSize;
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void enqueue(Iterable<? extends Operation<?>> newOperations) throws RemoteException, OperationApplicationException
    {
        for (Operation<?> operation : newOperations)
        {
            ContentProviderOperation contentOperation = operation.contentOperationBuilder(context).build();
            if (operation.reference().isPresent())
            {
                SoftRowReference reference = operation.reference().value();
                if (reference instanceof VirtualRowReference && !context.knows(reference))
                {
                    inserted.put(operations.size(), (VirtualRowReference<?>) reference);
                    context.with(reference, ((VirtualRowReference) reference).atIndex(operations.size()));
                }
            }
            operations.add(contentOperation);
            Parcel parcel = Parcel.obtain();
            contentOperation.writeToParcel(parcel, 0);
            size += parcel.dataSize();
            parcel.recycle();
            if (size >= maxSize)
            {
                flush();
            }
        }
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void flush() throws RemoteException, OperationApplicationException
    {
        if (operations.isEmpty())
        {
            return;
        }
        ContentProviderResult[] results = client.applyBatch(new ArrayList<>(operations));
        for (Map.Entry<Integer, VirtualRowReference<?>> entry : inserted.entrySet())
        {
            VirtualRowReference reference = entry.getValue();
            context.with(reference, reference.atId(ContentUris.parseId(results[entry.getKey()].uri)));
        }
        operations.clear();
        inserted.clear();
        size = 0;
    }
}

/*
 * Gathers the provider operations of whole batches and applies them through the client in one
 * applyBatch call per commit. enqueue gives each operation the absolute index of its batch's first
 * operation, so back references land on the right entries of the applied list. Once 400 or more
 * operations are pending, enqueue applies them before taking the next batch, so a batch never
 * straddles two applies. Operations still pending are written only when commit is called.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsBatch;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;

import java.util.ArrayList;


/**
 * An {@link OperationsQueue} on a {@link ContentProviderClient}. Batches are never split: the queue is applied before a batch
 * once it holds {@link #MAX_OPERATIONS} operations.
 */
public final class BasicOperationsQueue implements OperationsQueue
{
    /**
     * This is a threshold checked before each batch, not a hard cap: 399 pending operations plus a
     * 50-operation batch gives 449, which the next enqueue or commit applies.
     */
    private final static int MAX_OPERATIONS = 400;

    private final ContentProviderClient client;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();


    public BasicOperationsQueue(ContentProviderClient client)
    {
        this.client = client;
    }


    @Override
    public void enqueue(OperationsBatch batch) throws RemoteException, OperationApplicationException
    {
        if (operations.size() >= MAX_OPERATIONS)
        {
            commit();
        }
        // The index the batch's first operation takes in the list applied next, e.g. 3 when three
        // operations are already pending, or 0 right after a commit.
        int start = operations.size();
        for (Operation operation : batch)
        {
            operations.add(operation.contentOperation(start));
        }
    }


    @Override
    public void commit() throws RemoteException, OperationApplicationException
    {
        if (operations.isEmpty())
        {
            return;
        }
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(operations);
        // The pending list is emptied before applyBatch runs, so the next enqueue starts its
        // indexes at 0 whether or not the apply succeeds.
        operations.clear();
        client.applyBatch(batch);
    }
}

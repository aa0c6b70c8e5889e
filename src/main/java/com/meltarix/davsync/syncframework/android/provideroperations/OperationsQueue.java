package com.meltarix.davsync.syncframework.android.provideroperations;

import android.content.OperationApplicationException;
import android.os.RemoteException;


/**
 * Collects batches of provider writes and applies them on {@link #commit()} (and in between, when it holds many).
 */
public interface OperationsQueue
{
    void enqueue(OperationsBatch batch) throws RemoteException, OperationApplicationException;

    void commit() throws RemoteException, OperationApplicationException;
}

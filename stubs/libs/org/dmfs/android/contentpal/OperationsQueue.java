// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.content.OperationApplicationException;
import android.os.RemoteException;


public interface OperationsQueue
{
    void enqueue(Iterable<? extends Operation<?>> operations) throws RemoteException, OperationApplicationException;

    /**
     * Writes all enqueued operations.
     */
    void flush() throws RemoteException, OperationApplicationException;
}

package com.meltarix.portal.android.onlinestorage.transfer.network;

/**
 * Lets the user stop a running transfer; the transfer checks it between its chunks.
 */
public class TransferCanceller {

    private volatile boolean cancelled;

    public void reset() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}

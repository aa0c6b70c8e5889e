package com.meltarix.portal.android.onlinestorage.transfer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queueing of transfers one after another off the caller's thread; cancel drops what
 * has not started yet.
 */
public class CancellableExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<Future<?>> pending = new LinkedBlockingQueue<>();

    public Future<?> execute(Runnable work) {
        Future<?> future = executor.submit(work);
        pending.removeIf(Future::isDone);
        pending.add(future);
        return future;
    }

    public void cancel() {
        for (Future<?> future; (future = pending.poll()) != null; ) {
            future.cancel(false);
        }
    }
}

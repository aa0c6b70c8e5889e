package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive;

/**
 * Waiting times before a request the server turned away is sent again: they double from
 * INITIAL_DELAY_MILLIS per attempt up to a maximum. Soft backoff answers a busy server (503), hard
 * backoff a rate limit (429); the traffic-control config sets both maxima.
 */
public class ExponentialBackoff {

    static final long INITIAL_DELAY_MILLIS = 250;

    private final long maxSoftBackoffMillis;

    private final long maxHardBackoffMillis;

    public ExponentialBackoff(long maxSoftBackoffMillis, long maxHardBackoffMillis) {
        this.maxSoftBackoffMillis = maxSoftBackoffMillis;
        this.maxHardBackoffMillis = maxHardBackoffMillis;
    }

    /**
     * @param attempt 0 for the first retry
     * @param hard whether the server limited the rate (rather than being busy)
     * @param serverDelayMillis the server's Retry-After in milliseconds, or -1
     */
    public long delayMillis(int attempt, boolean hard, long serverDelayMillis) {
        long max = hard ? maxHardBackoffMillis : maxSoftBackoffMillis;
        long delay = serverDelayMillis >= 0 ? serverDelayMillis : INITIAL_DELAY_MILLIS << Math.min(attempt, 20);
        return Math.max(0, Math.min(delay, max));
    }
}

/*
 * Keeps the longest soft and hard retry waits, in milliseconds, in a preferences file of its own
 * rather than the shared settings file; each getter falls back to its default until a setter has
 * stored a value.
 */
package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The longest waits (milliseconds) before a request RestFS turned away is retried; the remote app
 * settings may change them.
 */
public class TrafficControlConfig {

    /**
     * The defaults are 5 seconds for a soft backoff and 60 seconds for a hard one.
     */
    static final long DEFAULT_SOFT_BACKOFF_MILLIS = 5_000;

    static final long DEFAULT_HARD_BACKOFF_MILLIS = 60_000;

    private final SharedPreferences preferences;

    public TrafficControlConfig(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.TrafficControl", Context.MODE_PRIVATE);
    }

    public long getMaximumSoftBackoffTime() {
        // A stored 0 comes back as 0; only an absent key gives the default.
        return preferences.getLong("softBackoff", DEFAULT_SOFT_BACKOFF_MILLIS);
    }

    public long getMaximumHardBackoffTime() {
        return preferences.getLong("hardBackoff", DEFAULT_HARD_BACKOFF_MILLIS);
    }

    public void setMaximumSoftBackoffTime(long millis) {
        preferences.edit().putLong("softBackoff", millis).apply();
    }

    public void setMaximumHardBackoffTime(long millis) {
        preferences.edit().putLong("hardBackoff", millis).apply();
    }
}

/*
 * Keeps per-location counters in private shared preferences under keys built from the enum
 * constant's name.
 */
package com.meltarix.portal.android.onlinestorage.monitoring.categories.usage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts where the module is used, with the time of the last use, for the usage monitoring.
 */
public class UsageMonitoring {

    public enum Location {
        APPLICATION_VISIBLE
    }

    private final SharedPreferences preferences;

    public UsageMonitoring(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.UsageMonitoring", Context.MODE_PRIVATE);
    }

    public void trackUsage(Location location) {
        // For APPLICATION_VISIBLE, writes "APPLICATION_VISIBLE.count" as the old count plus one
        // and "APPLICATION_VISIBLE.last" as the current millis. apply writes them to disk in the
        // background.
        preferences.edit()
                .putInt(location.name() + ".count", getUsageCount(location) + 1)
                .putLong(location.name() + ".last", System.currentTimeMillis())
                .apply();
    }

    public int getUsageCount(Location location) {
        // Returns 0 for a location that was never tracked.
        return preferences.getInt(location.name() + ".count", 0);
    }
}

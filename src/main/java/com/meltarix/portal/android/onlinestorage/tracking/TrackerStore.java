/*
 * Keeps the auto-backup tracking flags and a timestamp in a private SharedPreferences file, so
 * they survive restarts. Writes use apply, which updates memory at once and saves to disk in the
 * background. Flags read false until set, and a timestamp that was never set reads as -1.
 */
package com.meltarix.portal.android.onlinestorage.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which one-time pixels of the auto backup were sent, and when auto backup was switched on.
 */
public class TrackerStore {

    private final SharedPreferences preferences;

    public TrackerStore(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.Tracking", Context.MODE_PRIVATE);
    }

    public boolean isInitialAutoUploadPixelSent() {
        return preferences.getBoolean("initialAutoUpload", false);
    }

    public void setInitialAutoUploadPixelSent() {
        preferences.edit().putBoolean("initialAutoUpload", true).apply();
    }

    public long getAutoUploadEnabledTimestamp() {
        return preferences.getLong("autoUploadEnabledAt", -1L);
    }

    public void setAutoUploadEnabledTimestamp(long timestamp) {
        preferences.edit().putLong("autoUploadEnabledAt", timestamp).apply();
    }

    public void setInitialAutoUploadDurationPixelSent() {
        preferences.edit().putBoolean("initialAutoUploadDuration", true).apply();
    }
}

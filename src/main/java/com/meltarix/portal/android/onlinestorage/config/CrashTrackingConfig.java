package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which crash tracker the remote app settings name, and where it reports to.
 */
public class CrashTrackingConfig {

    private final SharedPreferences preferences;

    public CrashTrackingConfig(Context context) {
        preferences = ModuleSettings.of(context);
    }

    public void setCrashTracker(String type, String serverUrl) {
        preferences.edit().putString("crashtracking.type", type).putString("crashtracking.url", serverUrl).apply();
    }
}

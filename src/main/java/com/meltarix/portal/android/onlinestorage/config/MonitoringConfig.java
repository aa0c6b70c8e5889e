package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the remote app settings let the module send its monitoring counters.
 */
public class MonitoringConfig {

    private final SharedPreferences preferences;

    public MonitoringConfig(Context context) {
        preferences = ModuleSettings.of(context);
    }

    public void enableMonitoring(boolean enabled) {
        preferences.edit().putBoolean("monitoring.enabled", enabled).apply();
    }
}

package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The experiments the remote app settings turn on; off until they say otherwise.
 */
public class ExperimentalFeaturesConfig {

    private final SharedPreferences preferences;

    public ExperimentalFeaturesConfig(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.ExperimentalFeatures", Context.MODE_PRIVATE);
    }

    public boolean isExperimentalTimelineEnabled() {
        return preferences.getBoolean("experimentalTimeline", false);
    }

    public void setExperimentalTimelineEnabled(boolean enabled) {
        preferences.edit().putBoolean("experimentalTimeline", enabled).apply();
    }
}

package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Features the remote app settings switch on for trial: the persisted photo timeline.
 */
public class ExperimentalFeaturesConfig {

    private final SharedPreferences preferences;

    public ExperimentalFeaturesConfig(Context context) {
        preferences = ModuleSettings.of(context);
    }

    public boolean isExperimentalTimelineEnabled() {
        return preferences.getBoolean("experimental.timeline", false);
    }

    public void setExperimentalTimelineEnabled(boolean enabled) {
        preferences.edit().putBoolean("experimental.timeline", enabled).apply();
    }
}

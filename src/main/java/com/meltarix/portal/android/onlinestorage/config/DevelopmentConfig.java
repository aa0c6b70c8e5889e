package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the module's development mode (debug viewer in the settings) is on; turned on by tapping
 * the version in the about screen.
 */
public class DevelopmentConfig {

    static final String KEY_DEVELOPMENT_MODE = "developmentModeOn";

    private final SharedPreferences preferences;

    public DevelopmentConfig(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.DevelopmentConfig", Context.MODE_PRIVATE);
    }

    public boolean isDevelopmentModeOn() {
        return preferences.getBoolean(KEY_DEVELOPMENT_MODE, false);
    }

    public void setDevelopmentModeOn(boolean on) {
        preferences.edit().putBoolean(KEY_DEVELOPMENT_MODE, on).apply();
    }
}

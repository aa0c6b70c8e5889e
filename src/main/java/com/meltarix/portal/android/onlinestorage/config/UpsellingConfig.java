package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * From which quota percentage, and in which steps after it, the upsell is offered.
 */
public class UpsellingConfig {

    private final SharedPreferences preferences;

    public UpsellingConfig(Context context) {
        preferences = ModuleSettings.of(context);
    }

    public void setUpsellingPercentage(int percentage) {
        preferences.edit().putInt("upselling.percentage", percentage).apply();
    }

    public void setUpsellingPercentageIncrement(int increment) {
        preferences.edit().putInt("upselling.increment", increment).apply();
    }
}

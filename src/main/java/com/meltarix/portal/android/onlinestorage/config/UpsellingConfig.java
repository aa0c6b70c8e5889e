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

    public int getUpsellingPercentage() {
        return preferences.getInt("upselling.percentage", 0);
    }

    public int getUpsellingPercentageIncrement() {
        return preferences.getInt("upselling.increment", 0);
    }

    /**
     * The percentage past which the account is told next; the configured one until it was told.
     */
    public int getNextNotifiedPercentage(String accountUid) {
        return Math.max(getUpsellingPercentage(), preferences.getInt("upselling.next." + accountUid, 0));
    }

    public void setNextNotifiedPercentage(String accountUid, int percentage) {
        preferences.edit().putInt("upselling.next." + accountUid, percentage).apply();
    }
}

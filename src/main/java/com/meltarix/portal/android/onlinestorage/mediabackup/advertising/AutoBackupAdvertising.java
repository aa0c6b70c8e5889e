package com.meltarix.portal.android.onlinestorage.mediabackup.advertising;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad for auto backup in the module's notifications: on only while the remote app settings
 * want it and it has not yet been shown as often as allowed.
 */
public class AutoBackupAdvertising {

    static final int MAX_SHOWN = 3;

    private final SharedPreferences preferences;

    public AutoBackupAdvertising(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.AutoBackupAdvertising", Context.MODE_PRIVATE);
    }

    public boolean shownLessThanAllowed() {
        return preferences.getInt("shown", 0) < MAX_SHOWN;
    }

    public void setAdvertisingEnabled(boolean enabled) {
        preferences.edit().putBoolean("enabled", enabled).apply();
    }
}

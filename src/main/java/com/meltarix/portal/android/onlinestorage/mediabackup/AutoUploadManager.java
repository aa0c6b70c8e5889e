package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether photos and videos are backed up automatically, kept in the module's settings.
 */
public class AutoUploadManager {

    static final String PREFERENCES = "OnlineStorage.AutoUpload";

    static final String KEY_ENABLED = "autoupload_enabled";

    private final SharedPreferences preferences;

    public AutoUploadManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isAutoUploadEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void setBackupEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}

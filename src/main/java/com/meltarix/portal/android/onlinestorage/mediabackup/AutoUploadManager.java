package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether photos and videos are backed up automatically, kept in the module's settings.
 */
public class AutoUploadManager {

    static final String PREFERENCES = "OnlineStorage.AutoUpload";

    static final String KEY_ENABLED = "autoupload_enabled";

    private final Context context;
    private final SharedPreferences preferences;

    public AutoUploadManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isAutoUploadEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void setBackupEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    // Autoupload
    /**
     * A backup condition of the settings screen (network, charging, roaming), by its preference key.
     */
    public boolean isConditionEnabled(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setConditionEnabled(String key, boolean enabled) {
        preferences.edit().putBoolean(key, enabled).apply();
    }
    // end Autoupload

    /**
     * With auto upload on, looks for new photos and videos off the main thread. Nothing needs
     * stopping when it is off: queued automatic uploads are dropped as they come up.
     */
    public void startOrStopAutoUpload() {
        if (isAutoUploadEnabled()) {
            new Thread(() -> new MediaUploader().startMediaBackup(context), "AutoUpload").start();
        }
    }
}

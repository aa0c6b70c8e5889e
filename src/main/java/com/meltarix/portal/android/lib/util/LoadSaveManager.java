package com.meltarix.portal.android.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small UI states kept across app starts, such as whether the drawer lists all folders.
 */
public class LoadSaveManager {
    private static final String STORAGE_NAME = "LoadSaveManager";

    private final SharedPreferences storage;

    public LoadSaveManager(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return storage.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        storage.edit().putBoolean(key, value).apply();
    }
}

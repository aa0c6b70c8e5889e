package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote app settings' file, shared with AppSettingsPreferences and AutobackupConfig: each
 * config keeps its own keys in it.
 */
final class ModuleSettings {

    private ModuleSettings() {
    }

    static SharedPreferences of(Context context) {
        return context.getSharedPreferences(AppSettingsPreferences.APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
    }
}

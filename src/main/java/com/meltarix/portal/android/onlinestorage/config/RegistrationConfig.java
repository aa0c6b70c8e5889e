/*
 * Stores the sign-up page address from the remote app settings under its own key, in the settings
 * file it shares with the other configs.
 */
package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sign-up page the remote app settings name.
 */
public class RegistrationConfig {

    private final SharedPreferences preferences;

    public RegistrationConfig(Context context) {
        preferences = ModuleSettings.of(context);
    }

    public void setRegistrationUrl(String url) {
        preferences.edit().putString("registration.url", url).apply();
    }
}

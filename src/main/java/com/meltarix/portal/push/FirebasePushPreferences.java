/*
 * Stores the push token in a private SharedPreferences file named firebase_push, opened through
 * the application from the component at construction. Reading returns an empty string when no
 * token was stored.
 */
package com.meltarix.portal.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.injection.ComponentProvider;

/**
 * The push token the messaging service gave this installation; empty until it gave one.
 */
public class FirebasePushPreferences {
    private static final String NAME = "firebase_push";
    private static final String PUSH_TOKEN = "pushToken";

    private final SharedPreferences preferences;

    public FirebasePushPreferences() {
        preferences = ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getPushToken() {
        return preferences.getString(PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        // Each call overwrites the stored token, writing it in the background with apply().
        preferences.edit().putString(PUSH_TOKEN, token).apply();
    }
}

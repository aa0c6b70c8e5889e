/*
 * Reads and writes the news push settings in a private SharedPreferences file. Each setter writes
 * with apply(), which updates the in-memory values at once and persists them in the background.
 * The getters return fixed defaults for keys never written.
 */
package com.meltarix.portal.magazine.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.injection.ComponentProvider;

/**
 * The news push settings: whether it is on, for which account, the app installation's id at the
 * registration server and when the registration was last renewed.
 */
public class MagazinePreferenceManager {
    private static final String NAME = "magazine_preferences";
    private static final String APPLICATION_ID = "applicationId";
    private static final String ENABLED_FOR_PUSH = "enabledForPush";
    private static final String PUSH_USER_ACCOUNT_ID = "pushUserAccountId";
    // A registration is the push's keep-alive: both dates are this one.
    private static final String LAST_PUSH_REGISTER_DATE = "lastPushRegisterDate";

    private final SharedPreferences preferences;

    public MagazinePreferenceManager() {
        // Needs the application component to be set up already, since the file is opened through
        // the mail application.
        preferences = ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getApplicationId() {
        // null until an id has been stored.
        return preferences.getString(APPLICATION_ID, null);
    }

    public void setApplicationId(String applicationId) {
        preferences.edit().putString(APPLICATION_ID, applicationId).apply();
    }

    public boolean isEnabledForPush() {
        return preferences.getBoolean(ENABLED_FOR_PUSH, false);
    }

    public void setEnabledForPush(boolean enabled) {
        preferences.edit().putBoolean(ENABLED_FOR_PUSH, enabled).apply();
    }

    public long getPushUserAccountId() {
        // -1 means no account has been chosen.
        return preferences.getLong(PUSH_USER_ACCOUNT_ID, -1);
    }

    public void setPushUserAccountId(long accountId) {
        preferences.edit().putLong(PUSH_USER_ACCOUNT_ID, accountId).apply();
    }

    public void resetPushUserAccountId() {
        // Removing the key, rather than writing a value, makes the getter fall back to -1 again.
        preferences.edit().remove(PUSH_USER_ACCOUNT_ID).apply();
    }

    public void setLastPushRegisterDate(long millis) {
        preferences.edit().putLong(LAST_PUSH_REGISTER_DATE, millis).apply();
    }

    public long getLastPushKeepAliveDate() {
        // 0 when no registration date has ever been stored.
        return preferences.getLong(LAST_PUSH_REGISTER_DATE, 0);
    }
}

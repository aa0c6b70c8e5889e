package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import timber.log.Timber;

/**
 * Remembers the screen last chosen in the cloud tab, so that the tab opens on it again.
 */
public class Navigation {

    private static final String KEY_CURRENT_FRAGMENT = "currentFragment";

    private final SharedPreferences preferences;

    public Navigation(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.Navigation", Context.MODE_PRIVATE);
    }

    /**
     * The class of the screen last shown, or null before any was chosen.
     */
    @Nullable
    public Class<?> getEntryPoint() {
        String className = preferences.getString(KEY_CURRENT_FRAGMENT, null);
        if (className != null) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                Timber.w(e, "Remembered screen %s is gone", className);
            }
        }
        return null;
    }

    public void setCurrentFragment(Class<?> fragmentClass) {
        preferences.edit().putString(KEY_CURRENT_FRAGMENT, fragmentClass.getName()).apply();
    }
}

/*
 * Reads one flag from the app's default shared preferences on each call, so a change made in the
 * debug settings applies at once.
 */
package com.meltarix.portal.ui.maillist.view.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import javax.inject.Inject;

/**
 * The debug settings' override that shows swipe-to-upsell whatever the config says.
 */
public class Swipe2UpsellDebugPreferences {
    /**
     * Package-visible, so code in this package can use the same key.
     */
    static final String FORCE_SWIPE_2_UPSELL = "debug_force_swipe2upsell";

    private final SharedPreferences preferences;

    @Inject
    public Swipe2UpsellDebugPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isForced() {
        // False while the flag was never set.
        return preferences.getBoolean(FORCE_SWIPE_2_UPSELL, false);
    }

}

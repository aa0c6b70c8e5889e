/*
 * Reads the debug page-size settings from the app's default shared preferences on each call, so a
 * change applies on the next read without a new instance.
 */
package com.meltarix.portal.core.restmail.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import javax.inject.Inject;

/**
 * The sync's debug settings: a page size of the debug screen that replaces the app's own.
 */
public class SyncPreferences {
    static final String DEBUG_OVERRIDE = "debug_sync_page_size_override";
    static final String DEBUG_PAGE_SIZE = "debug_sync_page_size";
    private static final int DEFAULT_DEBUG_PAGE_SIZE = 25;

    private final SharedPreferences preferences;

    @Inject
    public SyncPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDebugOverrideEnabled() {
        return preferences.getBoolean(DEBUG_OVERRIDE, false);
    }

    public int getDebugPageSize() {
        // Gives 25 when no size was saved, even while the override is switched on.
        return preferences.getInt(DEBUG_PAGE_SIZE, DEFAULT_DEBUG_PAGE_SIZE);
    }
}

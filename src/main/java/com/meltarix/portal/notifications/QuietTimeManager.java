/*
 * Loads the quiet-time switch and its start and end times from SharedPreferences once, in the
 * constructor, and keeps them in fields. The setters change only those fields; save writes all
 * three back in one edit, so a change is lost unless save follows it.
 */
package com.meltarix.portal.notifications;

import android.content.SharedPreferences;

import com.meltarix.portal.account.Preferences;

/**
 * The quiet time, in which new mail notifies silently: on or off, and its start and end as "HH:mm".
 * Changes take effect with save().
 */
public class QuietTimeManager {
    static final String QUIET_TIME_ENABLED = "quiet_time_enabled";
    static final String QUIET_TIME_STARTS = "quiet_time_starts";
    static final String QUIET_TIME_ENDS = "quiet_time_ends";

    private final SharedPreferences storage;
    private boolean enabled;
    private String starts;
    private String ends;

    public QuietTimeManager(SharedPreferences storage, Preferences preferences) {
        this.storage = storage;
        enabled = storage.getBoolean(QUIET_TIME_ENABLED, false);
        // Defaults apply only when a key was never written: quiet time off, running from 21:00 to
        // 07:00.
        starts = storage.getString(QUIET_TIME_STARTS, "21:00");
        ends = storage.getString(QUIET_TIME_ENDS, "07:00");
    }

    public boolean getQuietTimeEnabled() {
        return enabled;
    }

    public String getQuietTimeStarts() {
        return starts;
    }

    public String getQuietTimeEnds() {
        return ends;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setQuietTimeStarts(String starts) {
        this.starts = starts;
    }

    public void setQuietTimeEnds(String ends) {
        this.ends = ends;
    }

    public void save() {
        // apply() writes in the background; the fields already hold the new values, so this
        // instance's getters return them at once.
        storage.edit().putBoolean(QUIET_TIME_ENABLED, enabled).putString(QUIET_TIME_STARTS, starts)
                .putString(QUIET_TIME_ENDS, ends).apply();
    }
}

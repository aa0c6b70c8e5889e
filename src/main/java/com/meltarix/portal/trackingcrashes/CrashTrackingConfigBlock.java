/*
 * Backs the crash-tracking switch with SwitchConfigBlock under the preference key
 * crash_tracking.enabled, reading its value from the config document's crash tracking section.
 */
package com.meltarix.portal.trackingcrashes;

import android.content.SharedPreferences;

import com.meltarix.portal.cocosconfig.network.CrashTrackingJson;
import com.meltarix.portal.manager.SwitchConfigBlock;

import dagger.Lazy;
import dagger.Reusable;

/**
 * Whether crashes are reported to the crash tracker.
 */
@Reusable
public class CrashTrackingConfigBlock extends SwitchConfigBlock {

    public CrashTrackingConfigBlock(Lazy<SharedPreferences> preferences) {
        super(preferences, "crash_tracking.enabled", document -> {
            CrashTrackingJson section = document.getCrashTracking();
            // A document without that section yields null, not false.
            return section == null ? null : section.isEnabled();
        });
    }
}

/*
 * Maps crash reporting to the enabled flag of the crash-tracking config block. There is no debug
 * override, so isFeatureEnabled and isFeatureEnabledByConfig agree.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock;

/**
 * Reporting crashes to the crash tracker.
 */
public class SentryFeature implements Feature {
    private final CrashTrackingConfigBlock configBlock;

    public SentryFeature(CrashTrackingConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return configBlock.isEnabled();
    }
}

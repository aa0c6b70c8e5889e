/*
 * Reports the AppMon config block's own enabled flag as its state, with no debug override.
 * FeatureManager still requires the feature in the shipped list, and the default account check
 * lets any account through.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.AppMonConfigBlock;

/**
 * Sending monitoring events to AppMon.
 */
public class AppMonFeature implements Feature {
    private final AppMonConfigBlock configBlock;

    public AppMonFeature(AppMonConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return configBlock.isEnabled();
    }
}

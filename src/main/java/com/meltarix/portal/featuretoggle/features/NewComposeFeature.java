/*
 * Follows the new-compose flag of the features config block directly. No debug override or account
 * restriction applies, so FeatureManager sees one value everywhere.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.FeaturesConfigBlock;

/**
 * The new compose screen.
 */
public class NewComposeFeature implements Feature {
    private final FeaturesConfigBlock configBlock;

    public NewComposeFeature(FeaturesConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return configBlock.isNewComposeEnabled();
    }
}

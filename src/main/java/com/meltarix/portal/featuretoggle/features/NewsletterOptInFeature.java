/*
 * Uses the newsletter opt-in config block's enabled flag as its only switch. The default account
 * check accepts every account, so FeatureManager's per-account answer equals its enabled answer.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.NewsletterOptInConfigBlock;

/**
 * Asking the user to opt in to the portal's newsletter.
 */
public class NewsletterOptInFeature implements Feature {
    private final NewsletterOptInConfigBlock configBlock;

    public NewsletterOptInFeature(NewsletterOptInConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return configBlock.isEnabled();
    }
}

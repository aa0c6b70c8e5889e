/*
 * Reads the NEWSLETTER_CATEGORY key of the Smart Inbox config block. Like the other category
 * features built on that block, it has no override, so the config value is both its enabled and
 * its by-config answer.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The newsletter category of the Smart Inbox.
 */
public class NewsletterCategoryFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public NewsletterCategoryFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.NEWSLETTER_CATEGORY);
    }
}

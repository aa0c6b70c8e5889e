/*
 * Checks the NEWSLETTER_SMART_VIEW key of the Smart Inbox config block. The teaser of this view
 * has its own key and feature, so the two can be switched independently.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The smart view of newsletters.
 */
public class NewsletterSmartViewFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public NewsletterSmartViewFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.NEWSLETTER_SMART_VIEW);
    }
}

/*
 * Reads NEWSLETTER_SMART_VIEW_TEASER, a key of its own in the Smart Inbox config block. The teaser
 * can be on while the newsletter smart view key is off; this class does not link the two.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The teaser of the newsletter smart view.
 */
public class NewsletterTeaserSmartViewFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public NewsletterTeaserSmartViewFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.NEWSLETTER_SMART_VIEW_TEASER);
    }
}

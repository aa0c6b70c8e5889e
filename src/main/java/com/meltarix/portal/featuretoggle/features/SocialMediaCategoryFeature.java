/*
 * Reads the SOCIAL_MEDIA_CATEGORY key of the Smart Inbox config block. That single key decides for
 * every account, since this class keeps the interface's default debug and account behaviour.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The social media category of the Smart Inbox.
 */
public class SocialMediaCategoryFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public SocialMediaCategoryFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.SOCIAL_MEDIA_CATEGORY);
    }
}

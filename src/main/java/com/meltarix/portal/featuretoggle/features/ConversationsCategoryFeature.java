/*
 * Maps the conversations category to its CONVERSATIONS_CATEGORY key in the Smart Inbox config
 * block. The block's isEnabled(key) decides on its own, because neither the debug hook nor the
 * per-account check is overridden here.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The conversations category of the Smart Inbox.
 */
public class ConversationsCategoryFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public ConversationsCategoryFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.CONVERSATIONS_CATEGORY);
    }
}

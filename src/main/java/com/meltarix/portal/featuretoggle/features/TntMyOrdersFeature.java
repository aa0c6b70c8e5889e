/*
 * Feature toggle for the Smart Inbox orders category. On every call it asks the shared Smart Inbox
 * config block for its TNT_MY_ORDERS entry, so it follows the most recently stored config.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The orders category (My Orders) of the Smart Inbox.
 */
public class TntMyOrdersFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public TntMyOrdersFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.TNT_MY_ORDERS);
    }
}

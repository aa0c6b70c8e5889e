package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The Track & Trace smart view of the orders found in the mails.
 */
public class TntSmartViewFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public TntSmartViewFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.TNT_SMART_VIEW);
    }
}

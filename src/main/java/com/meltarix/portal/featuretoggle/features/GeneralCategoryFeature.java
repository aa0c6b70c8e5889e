package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The general category of the Smart Inbox: the mails no other category takes.
 */
public class GeneralCategoryFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public GeneralCategoryFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.GENERAL_CATEGORY);
    }
}

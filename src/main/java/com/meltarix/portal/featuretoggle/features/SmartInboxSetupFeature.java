/*
 * Gates the Smart Inbox settings screen in two steps. The SETUP key of the Smart Inbox config
 * block turns it on globally, and the Smart Inbox brand matcher then decides for each account.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

/**
 * The Smart Inbox settings screen. Offered to the Smart Inbox brands only.
 */
public class SmartInboxSetupFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;
    private final SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher;

    public SmartInboxSetupFeature(SmartInboxConfigBlock smartInboxConfigBlock, SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
        this.smartInboxAccountBrandMatcher = smartInboxAccountBrandMatcher;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.SETUP);
    }

    /**
     * FeatureManager consults this only after the config key and the shipped list allowed the
     * feature. An account the matcher rejects gets no settings screen even when the config is on.
     */
    @Override
    public boolean isActivatedForAccount(Account account) {
        return smartInboxAccountBrandMatcher.matches(account);
    }
}

/*
 * Switches the drawer teasers with the WIZARD_DRAWER_ENTRY key, kept apart from the wizard's own
 * key. The same Smart Inbox brand matcher as the wizard features decides which accounts see them.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

/**
 * The navigation drawer's teasers that open the Smart Inbox wizard. Offered to the Smart Inbox brands only.
 */
public class SmartInboxWizardDrawerEntryFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;
    private final SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher;

    public SmartInboxWizardDrawerEntryFeature(SmartInboxConfigBlock smartInboxConfigBlock, SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
        this.smartInboxAccountBrandMatcher = smartInboxAccountBrandMatcher;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.WIZARD_DRAWER_ENTRY);
    }

    /**
     * Answers per account without looking at the config. Callers that go through FeatureManager
     * get it combined with the enabled check, while calling it directly skips the config key
     * entirely.
     */
    @Override
    public boolean isActivatedForAccount(Account account) {
        return smartInboxAccountBrandMatcher.matches(account);
    }
}

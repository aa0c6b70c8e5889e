/*
 * Pairs the WIZARD key of the Smart Inbox config block with the Smart Inbox brand matcher. The key
 * is the global switch; the matcher is the per-account filter applied afterwards by
 * FeatureManager.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

/**
 * The Smart Inbox on-boarding wizard. Offered to the Smart Inbox brands only.
 */
public class SmartInboxWizardFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;
    private final SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher;

    public SmartInboxWizardFeature(SmartInboxConfigBlock smartInboxConfigBlock, SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
        this.smartInboxAccountBrandMatcher = smartInboxAccountBrandMatcher;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.WIZARD);
    }

    /**
     * Only the account's brand counts here. This feature keeps no record of whether or how often
     * the wizard ran, unlike the on-app-start variant, which limits its shows.
     */
    @Override
    public boolean isActivatedForAccount(Account account) {
        return smartInboxAccountBrandMatcher.matches(account);
    }
}

/*
 * Adds a show limit to the Smart Inbox wizard. The WIZARD_ON_APP_START key must be on, and the
 * shown count stored in shared preferences must still be below the config's maximum. The brand
 * matcher then filters accounts as it does for the other wizard features.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;
import com.meltarix.portal.manager.SmartInboxConfigBlock;
import com.meltarix.portal.ui.smartinbox.SmartInboxAccountBrandMatcher;

/**
 * The Smart Inbox wizard shown when the app starts, until it was shown as often as the config
 * allows.
 */
public class SmartInboxWizardOnAppStartFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;
    private final SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher;
    private final OnboardingWizardConfigSharedPrefWrapper onboardingWizardConfigSharedPrefWrapper;

    public SmartInboxWizardOnAppStartFeature(SmartInboxConfigBlock smartInboxConfigBlock,
                                             SmartInboxAccountBrandMatcher smartInboxAccountBrandMatcher,
                                             OnboardingWizardConfigSharedPrefWrapper onboardingWizardConfigSharedPrefWrapper) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
        this.smartInboxAccountBrandMatcher = smartInboxAccountBrandMatcher;
        this.onboardingWizardConfigSharedPrefWrapper = onboardingWizardConfigSharedPrefWrapper;
    }

    @Override
    public boolean isEnabledByConfig() {
        // Because the limit sits in isEnabledByConfig, both isFeatureEnabled and
        // isFeatureEnabledByConfig see it. Thanks to short-circuiting, the shown count is read
        // only when the key is on. With a maximum of 3, counts 0 to 2 allow the wizard and a count
        // of 3 stops it.
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.WIZARD_ON_APP_START)
                && onboardingWizardConfigSharedPrefWrapper.getShownCount() < smartInboxConfigBlock.getWizardOnAppStartMaxShows();
    }

    @Override
    public boolean isActivatedForAccount(Account account) {
        return smartInboxAccountBrandMatcher.matches(account);
    }
}

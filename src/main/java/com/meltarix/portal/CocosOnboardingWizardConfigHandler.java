package com.meltarix.portal;

import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;

/**
 * Hands the downloaded on-boarding wizard document to the wizard's store, which the wizard screen
 * and the feature toggles read.
 */
public class CocosOnboardingWizardConfigHandler {
    private final OnboardingWizardConfigSharedPrefWrapper store;

    public CocosOnboardingWizardConfigHandler(OnboardingWizardConfigSharedPrefWrapper store) {
        this.store = store;
    }

    public void persistOnboardingWizardConfig(OnboardingWizardConfigDocument document) {
        store.persistConfiguration(document);
    }
}

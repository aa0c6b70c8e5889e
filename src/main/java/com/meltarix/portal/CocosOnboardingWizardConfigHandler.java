package com.meltarix.portal;

import android.content.SharedPreferences;

import com.meltarix.portal.cocosconfig.CocosDocumentStore;
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument;

/**
 * Keeps the on-boarding wizard document the app last downloaded.
 */
public class CocosOnboardingWizardConfigHandler {
    private final CocosDocumentStore<OnboardingWizardConfigDocument> store;

    public CocosOnboardingWizardConfigHandler(SharedPreferences storage) {
        store = new CocosDocumentStore<>(storage, "onboardingWizard.document", OnboardingWizardConfigDocument.class);
    }

    public void persistOnboardingWizardConfig(OnboardingWizardConfigDocument document) {
        store.persist(document);
    }

    public OnboardingWizardConfigDocument getOnboardingWizardConfig() {
        return store.get();
    }
}

package com.meltarix.portal.newsletteroptin;

import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.ui.smartinbox.PermissionData;

import javax.inject.Inject;

/**
 * The newsletter opt-in permission the app asks the permission server about, while the opt-in
 * feature is on.
 */
public class NewsletterPermissionProvider {
    static final String NEWSLETTER_PERMISSION = "NEWSLETTER_OPT_IN";

    private final FeatureManager featureManager;

    @Inject
    public NewsletterPermissionProvider(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    /**
     * Null while the feature is off; the permission asked about, not yet granted, otherwise.
     */
    public PermissionData getPermission() {
        return featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_OPT_IN) ? new PermissionData(NEWSLETTER_PERMISSION, false) : null;
    }
}

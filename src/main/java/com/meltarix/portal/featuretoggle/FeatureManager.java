package com.meltarix.portal.featuretoggle;

import com.meltarix.portal.injection.ComponentProvider;

import java.util.List;
import java.util.Map;

/**
 * Answers whether a feature is on: the app ships it enabled (EnabledFeatures) and its config turns
 * it on. A feature whose Feature is not in the map yet is off.
 */
public class FeatureManager {
    private final Map<FeatureEnum, Feature> features;
    private final List<FeatureEnum> enabledFeatures = EnabledFeatures.getFeatures();

    public FeatureManager(Map<FeatureEnum, Feature> features) {
        this.features = features;
    }

    public boolean isFeatureEnabled(FeatureEnum featureEnum) {
        Feature feature = features.get(featureEnum);
        return enabledFeatures.contains(featureEnum) && feature != null && feature.isEnabledByConfig();
    }

    /**
     * Enabled, and the account is one of the app's; an unknown account id gets no feature.
     */
    public boolean isFeatureActivatedForAccount(long accountId, FeatureEnum featureEnum) {
        return isFeatureEnabled(featureEnum)
                && ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId) != null;
    }
}

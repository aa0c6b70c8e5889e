package com.meltarix.portal.featuretoggle;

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
}

package com.meltarix.portal.featuretoggle;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.features.FeatureProvider;

import java.util.EnumMap;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Answers whether a feature is on: the app ships it enabled (EnabledFeatures) and its config turns
 * it on. A feature whose Feature is not in the map is off.
 */
public class FeatureManager {
    private final Map<FeatureEnum, Feature> features;
    private final List<FeatureEnum> enabledFeatures = EnabledFeatures.getFeatures();

    @Inject
    public FeatureManager(FeatureProvider featureProvider) {
        this(featuresOf(featureProvider));
    }

    public FeatureManager(Map<FeatureEnum, Feature> features) {
        this.features = features;
    }

    public boolean isFeatureEnabled(FeatureEnum featureEnum) {
        Feature feature = features.get(featureEnum);
        return enabledFeatures.contains(featureEnum) && feature != null && feature.isEnabled();
    }

    /**
     * The config alone, without the debug overrides.
     */
    public boolean isFeatureEnabledByConfig(FeatureEnum featureEnum) {
        Feature feature = features.get(featureEnum);
        return enabledFeatures.contains(featureEnum) && feature != null && feature.isEnabledByConfig();
    }

    /**
     * Enabled, and offered to the account (null: no account, which brand-bound features refuse).
     */
    public boolean isFeatureActivatedForAccount(Account account, FeatureEnum featureEnum) {
        return isFeatureEnabled(featureEnum) && features.get(featureEnum).isActivatedForAccount(account);
    }

    private static Map<FeatureEnum, Feature> featuresOf(FeatureProvider featureProvider) {
        Map<FeatureEnum, Feature> features = new EnumMap<>(FeatureEnum.class);
        for (FeatureEnum featureEnum : FeatureEnum.values()) {
            Feature feature = featureProvider.get(featureEnum);
            if (feature != null) {
                features.put(featureEnum, feature);
            }
        }
        return features;
    }

    /**
     * The same for the account of the id; an unknown id gets no account-bound feature.
     */
    public boolean isFeatureActivatedForAccount(long accountId, FeatureEnum featureEnum) {
        return isFeatureActivatedForAccount(ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId), featureEnum);
    }
}

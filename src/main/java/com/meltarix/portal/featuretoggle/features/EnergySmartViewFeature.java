/*
 * Ties the energy smart view to the ENERGY_SMART_VIEW key of the Smart Inbox config block. That
 * key alone turns it on, for any account, once FeatureManager finds it in the shipped list.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The smart view of energy bills.
 */
public class EnergySmartViewFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public EnergySmartViewFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.ENERGY_SMART_VIEW);
    }
}

/*
 * Takes its state from the ENERGY_SMART_VIEW_LINK key, which is separate from the smart view's own
 * key. The config can therefore switch the link off while the energy smart view itself stays on.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.SmartInboxConfigBlock;

/**
 * The link from a mail to the energy smart view.
 */
public class EnergySmartViewLinkFeature implements Feature {
    private final SmartInboxConfigBlock smartInboxConfigBlock;

    public EnergySmartViewLinkFeature(SmartInboxConfigBlock smartInboxConfigBlock) {
        this.smartInboxConfigBlock = smartInboxConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return smartInboxConfigBlock.isEnabled(SmartInboxConfigBlock.ENERGY_SMART_VIEW_LINK);
    }
}

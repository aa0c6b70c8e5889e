/*
 * Reads the attachment preview switch from the shared features config block. Since isEnabled is
 * not overridden, FeatureManager gets the same config value whether it asks for enabled or for
 * enabled-by-config.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.FeaturesConfigBlock;

/**
 * Previews of attachments in the mail view.
 */
public class AttachmentPreviewFeature implements Feature {
    private final FeaturesConfigBlock configBlock;

    public AttachmentPreviewFeature(FeaturesConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return configBlock.isAttachmentPreviewEnabled();
    }
}

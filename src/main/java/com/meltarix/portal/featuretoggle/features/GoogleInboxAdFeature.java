package com.meltarix.portal.featuretoggle.features;

import android.content.Context;

import com.meltarix.portal.ads.AdController;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.AdvertisementConfigBlock;

/**
 * The Google ad in the inbox list, which a user who bought the ad-free upgrade does not get.
 */
public class GoogleInboxAdFeature implements Feature {
    private final AdvertisementConfigBlock advertisementConfigBlock;

    public GoogleInboxAdFeature(AdvertisementConfigBlock advertisementConfigBlock, Context context) {
        this.advertisementConfigBlock = advertisementConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return advertisementConfigBlock.isGoogleInboxAdEnabled();
    }

    @Override
    public boolean isEnabled() {
        return isEnabledByConfig() && !AdController.isAdfree();
    }
}

/*
 * Feature toggle for the swipe-to-upsell offer, combining three inputs: the switch in the
 * downloaded config block, the ad-free purchase state that AdController reports, and a debug flag
 * that can force the offer. Both helper objects come from the constructor and are read anew on
 * each call, so the answer follows the latest config and purchase state.
 */
package com.meltarix.portal.featuretoggle.features;

import android.content.Context;

import com.meltarix.portal.ads.AdController;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellDebugPreferences;

/**
 * Swiping an ad away offers the ad-free upgrade, to users who have not bought it; the debug
 * settings can force it.
 */
public class Swipe2UpsellFeature implements Feature {
    private final Swipe2UpsellConfigBlock swipe2UpsellConfigBlock;
    private final Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences;

    public Swipe2UpsellFeature(Swipe2UpsellConfigBlock swipe2UpsellConfigBlock,
                               Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences, Context context) {
        this.swipe2UpsellConfigBlock = swipe2UpsellConfigBlock;
        this.swipe2UpsellDebugPreferences = swipe2UpsellDebugPreferences;
    }

    @Override
    public boolean isEnabledByConfig() {
        return swipe2UpsellConfigBlock.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // A forced debug flag gives true even when the config is off or ad-free was bought.
        // Without it, the config must be on and ad-free must not be bought.
        return (isEnabledByConfig() && !AdController.isAdfree()) || swipe2UpsellDebugPreferences.isForced();
    }
}

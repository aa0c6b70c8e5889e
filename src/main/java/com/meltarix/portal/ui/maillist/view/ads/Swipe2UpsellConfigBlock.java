/*
 * Hands the base class the key swipe2upsell.enabled and a reader that takes the switch from the
 * config document's Swipe2Upsell section.
 */
package com.meltarix.portal.ui.maillist.view.ads;

import android.content.SharedPreferences;

import com.meltarix.portal.cocosconfig.network.Swipe2UpsellJson;
import com.meltarix.portal.manager.SwitchConfigBlock;

import dagger.Lazy;
import dagger.Reusable;

/**
 * Whether swiping an ad in the mail list offers the ad-free upgrade.
 */
@Reusable
public class Swipe2UpsellConfigBlock extends SwitchConfigBlock {

    public Swipe2UpsellConfigBlock(Lazy<SharedPreferences> preferences) {
        super(preferences, "swipe2upsell.enabled", document -> {
            Swipe2UpsellJson section = document.getSwipe2Upsell();
            // Without a section the reader returns null rather than false, so a missing section
            // stays distinct from a disabled switch.
            return section == null ? null : section.isEnabled();
        });
    }
}

package com.meltarix.portal.ads

import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.meltarix.portal.helper.AdvertisementHelper
import javax.inject.Inject

/**
 * The app's ad placements, and the slot that asks for a placement's ad with the account's request.
 */
class AdPlacementProvider @Inject constructor() {

    /**
     * Puts the placement's ad into the slot, unless the user bought the ad-free upgrade; a null
     * account uid stands for the default account.
     */
    fun placeAd(slot: ViewGroup, accountUid: String?, placement: AdPlacement) {
        slot.removeAllViews()
        if (AdController.isAdfree()) {
            return
        }
        val helper = AdvertisementHelper(accountUid)
        val network = helper.createAdConfiguration(slot.context, placement).network ?: return
        val adView = AdView(slot.context)
        adView.loadAd(network.createAdRequest(helper.getAdTargeting(placement.name)))
        slot.addView(adView)
    }

    companion object {
        @JvmField
        val INBOX = AdPlacement("inbox", 100)
        @JvmField
        val LOCK_SCREEN = AdPlacement("lockscreen", 100)
    }
}

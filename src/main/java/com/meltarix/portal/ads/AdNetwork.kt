package com.meltarix.portal.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

/**
 * An ad network ("doubleclick" or "adition") and the extras its requests carry. The ad SDK is a
 * stand-in: it takes the request and shows nothing.
 */
class AdNetwork(val source: String, val placement: AdPlacement, private val extras: Bundle) {

    fun createAdRequest(targeting: AdTargeting): AdRequest = AdRequest.Builder()
        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        .addCustomTargeting("placement", placement.name)
        .addCustomTargeting("brand", targeting.accountBrand)
        .addCustomTargeting("section", targeting.section.orEmpty())
        .addCustomTargeting("country", targeting.country.orEmpty())
        .addCustomTargeting("gender", targeting.gender?.shortForm.orEmpty())
        .addCustomTargeting("optout", targeting.optOut.toString())
        .build()
}

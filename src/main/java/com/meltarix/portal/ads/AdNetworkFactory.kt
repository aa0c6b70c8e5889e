package com.meltarix.portal.ads

import android.content.Context
import com.meltarix.portal.consents.TGPStatusProvider
import javax.inject.Inject

/**
 * Picks the network for an ad: DoubleClick, unless the debug drawer overrides the source.
 */
class AdNetworkFactory @Inject constructor(private val tgpStatusProvider: TGPStatusProvider) {

    fun getAdNetwork(context: Context, adPlacement: AdPlacement): AdNetwork {
        // written by the debug drawer's advertisement panel (AdvertisementModule)
        val debug = context.getSharedPreferences("debug.advertisement", Context.MODE_PRIVATE)
        val source = if (debug.getBoolean("interstitials_debug_override", false)) {
            debug.getString("interstitials_debug_source", null) ?: DOUBLECLICK
        } else {
            DOUBLECLICK
        }
        // a new status per ad, so that an opt-out made meanwhile counts
        return AdNetwork(source, adPlacement, GooglePersonalizedAdsStatusProvider(tgpStatusProvider).getPersonalizedAdsBundle())
    }

    companion object {
        const val DOUBLECLICK = "doubleclick"
    }
}

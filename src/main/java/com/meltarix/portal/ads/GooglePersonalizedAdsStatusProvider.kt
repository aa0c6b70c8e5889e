package com.meltarix.portal.ads

import android.os.Bundle

import com.meltarix.portal.consents.TGPStatusProvider

import dagger.Reusable

private const val NO_PERSONALIZED_ADS_PARAM = "npa"

/**
 * Service that evaluates the admob parameter which can disable personalized ADS.
 */
@Reusable
internal class GooglePersonalizedAdsStatusProvider(private val tgpStatusProvider: TGPStatusProvider) {

    /**
     * Evaluated once, on first access, and then cached, so an opt-out made later is not reflected
     * by this instance.
     */
    private val optOutStatus: Int by lazy {
        if (tgpStatusProvider.hasAnyUserOptedOut()) {
            1
        } else {
            0
        }
    }

    /**
     * @return A [Bundle] containing the parameter which disables personalized ADS for Google Ads.
     */
    fun getPersonalizedAdsBundle() = Bundle().apply {
        // The value is the string "1" when any user has opted out, otherwise "0".
        putString(
            NO_PERSONALIZED_ADS_PARAM,
            optOutStatus.toString()
        )
    }
}

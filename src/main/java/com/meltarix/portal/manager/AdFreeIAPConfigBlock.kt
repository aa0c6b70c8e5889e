/*
 * Keeps the ad-free purchase switch and landing page variant from the config document in
 * SharedPreferences and reads them back. The preferences are obtained lazily on first use.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.IapLandingPageVariant
import dagger.Lazy

/**
 * The ad-free in-app purchase section of the app config: whether the purchase is offered and its
 * landing page.
 */
@SuppressLint("ApplySharedPref")
class AdFreeIAPConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A document without this section leaves the stored values as they were.
        configDocument.adFreeIAP?.let { adFreeIAP ->
            preferences.get().edit(commit = true) {
                putBoolean(ENABLED, adFreeIAP.enabled)
                putString(LANDING_PAGE_VARIANT, adFreeIAP.landingPageVariant)
            }
        }
    }

    override fun postConfigHook() {
        // the settings read the section when they show
    }

    /**
     * False until a config has been stored.
     */
    fun adFreePurchasePossible(): Boolean = preferences.get().getBoolean(ENABLED, false)

    val landingPageVariant: IapLandingPageVariant
        get() = IapLandingPageVariant(preferences.get().getString(LANDING_PAGE_VARIANT, null) ?: "")

    companion object {
        private const val ENABLED = "adfree_iap.enabled"
        private const val LANDING_PAGE_VARIANT = "adfree_iap.landing_page_variant"
    }
}

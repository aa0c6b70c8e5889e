/*
 * Checks AdvertisementHelper's ad configuration and targeting. account() creates accounts with a
 * brand, a tgpOptOut flag in the app preferences, and demographics in a per-account "mobsi."
 * preferences file. npa() follows the whole chain from configuration to network to ad request and
 * reads the AdMob extra "npa". The tests cover targeting from one account, opt-out across all
 * accounts for the unified-inbox helper, and a debug override of the ad source when no account is
 * given.
 */
package com.meltarix.portal.helper

import android.content.Context
import com.google.ads.mediation.admob.AdMobAdapter
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.Gender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisementHelperTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val context = component.mailApplication
    private val preferences = component.preferences

    private fun account(email: String, brand: Int, tgpOptOut: Int, country: String): Account {
        val account = preferences.newAccount(email, brand)
        // The key is the account uuid followed by ".tgpOptOut"; the tests use 0 and 1.
        preferences.preferences.edit().putInt(account.uuid + ".tgpOptOut", tgpOptOut).apply()
        // as the MobSI service's demographics were stored
        context.getSharedPreferences("mobsi." + account.uuid, Context.MODE_PRIVATE).edit()
            .putString("addressCountryIso", country).putString("gender", "f").putString("zipCode", "1010").apply()
        return account
    }

    /**
     * As the tests assert, "npa" is "1" when any account has opted out and "0" otherwise.
     */
    private fun npa(helper: AdvertisementHelper) = helper.createAdConfiguration(context, AdPlacement("inbox", 30)).network!!
        .createAdRequest(helper.getAdTargeting()).getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa")

    @Test
    fun anAdIsConfiguredAndTargetedFromTheAccountAndItsMobsiData() {
        val account = account("anna@example.at", 5, 0, "AT")
        val helper = AdvertisementHelper(account.uuid)

        val configuration = helper.createAdConfiguration(context, AdPlacement("inbox", 30))
        val targeting = helper.getAdTargeting("mail", "tag", null)
        assertEquals(30, configuration.probability)
        assertEquals("doubleclick", configuration.network!!.source)
        assertEquals("gmxat", targeting.accountBrand)
        assertEquals(Gender.FEMALE, targeting.gender)
        assertEquals("1010", targeting.postalCode)
        // With tgpOptOut 0 stored, optOut is 0, and this account is not treated as paying.
        assertEquals(0, targeting.optOut)
        assertEquals(false, targeting.isPayingCustomer)
        assertEquals("inbox", configuration.network!!.createAdRequest(targeting).customTargeting.getString("placement"))
        // The three version parts are joined with a two-digit patch: "6.16.4" gives "616004". A
        // version with only two parts gives "unknown".
        assertEquals("616004", helper.createVersionCode("6.16.4"))
        assertEquals("unknown", helper.createVersionCode("6.16"))
    }

    @Test
    fun anyAccountsTgpOptOutMakesGoogleAdsNonPersonalised() {
        account("anna@example.org", 1, 0, "DE")
        // the unified inbox's uid stands for the default account
        val helper = AdvertisementHelper("com.meltarix.portal.ui.database.MailProvider.unified_account")
        assertEquals("webde", helper.getAccountBrand(null))
        // Only the brand 1 account exists, and it has not opted out, so npa is "0".
        assertEquals("0", npa(helper))

        account("ben@example.com", 2, 1, "US")
        // Adding a second account with tgpOptOut 1 turns the same helper to "1"; one opted-out
        // account is enough.
        assertEquals("1", npa(helper))
    }

    @Test
    fun theDebugDrawerOverridesTheAdSource() {
        // The ad source is taken from the "debug.advertisement" preferences only while the
        // override flag is true.
        context.getSharedPreferences("debug.advertisement", Context.MODE_PRIVATE).edit()
            .putBoolean("interstitials_debug_override", true).putString("interstitials_debug_source", "adition").apply()

        val helper = AdvertisementHelper(null)

        assertEquals("adition", helper.createAdConfiguration(context, AdPlacement("interstitial", 100)).network!!.source)
        // no account: brand unknown, opted out
        assertEquals("", helper.getAdTargeting().accountBrand)
        assertEquals(1, helper.getAdTargeting().optOut)
    }
}

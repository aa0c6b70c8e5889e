/*
 * Tests the application's FeatureManager from end to end. applyConfig publishes JSON on a local
 * COCOS server, fetches it with DefaultCocosRequestExecutor and gives the parsed ConfigDocument to
 * every config block of the application component. The tests then read the switches globally and
 * per account. The debug test writes override flags into the default shared preferences. The
 * drawer test passes the feature manager and an account to SmartInboxNavDrawerVisibilityHelper and
 * compares the five entry states as the account's stored permissions change.
 */
package com.meltarix.portal.featuretoggle

import com.meltarix.portal.android.cocos.CocosCallback
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.CocosException
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor
import com.meltarix.portal.android.cocos.TypeConstructor
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.SmartInboxNavDrawerEntryState.GONE
import com.meltarix.portal.manager.SmartInboxNavDrawerEntryState.TEASER
import com.meltarix.portal.manager.SmartInboxNavDrawerEntryState.VISIBLE
import com.meltarix.portal.manager.SmartInboxNavDrawerVisibilityHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.fasterxml.jackson.databind.ObjectMapper
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class FeatureProviderTest {

    /**
     * Started with each test instance and stopped in stop(); applyConfig builds the COCOS endpoint
     * from their base URL.
     */
    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()
    private val featureManager = component.featureManager
    private val preferences = component.preferences

    @After
    fun stop() = servers.stop()

    /**
     * Fetches the app config from the COCOS stand-in and lets every config block keep its section,
     * as a config download does.
     */
    private fun applyConfig(json: String) {
        // The bundle id published here is the same one the configuration below requests as
        // cocosBundleId.
        servers.cocos.publish("app", "mail-config", ObjectMapper().readTree(json), false)
        val configuration = object : CocosConfiguration {
            override val cocosBundleId = "mail-config"
            override val xUiAppHeader = "mail-android"
            override val cocosEndpointUrl = servers.baseUrl() + "cocos"
            override val cocosContext: CocosContext = CocosContextBuilder().apply { appName = "mail"; versionCode = 616004 }.build()
            override fun getDefaultUserAgent() = "Robolectric"
        }
        // onSuccess hands the document to every config block, and onError rethrows, so a failed
        // fetch fails the test.
        DefaultCocosRequestExecutor<ConfigDocument>(configuration, TypeConstructor.constructType(ConfigDocument::class.java))
            .executeCocosRequest(object : CocosCallback<ConfigDocument> {
                override fun onSuccess(result: ConfigDocument) = component.configBlocks.forEach { it.persistConfiguration(result) }
                override fun onError(exception: CocosException) = throw exception
            })
    }

    @Test
    fun theDownloadedConfigTurnsFeaturesOnPerAccountBrand() {
        val brandOne = preferences.newAccount("anna@example.org", 1)
        val mailcom = preferences.newAccount("ben@example.com", 2)
        // Before any download, NEW_COMPOSE is on and TNT_MY_ORDERS is off by default.
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE))
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.TNT_MY_ORDERS))

        applyConfig("""{"features":{"newCompose":false,"postAvise":true},
            "smartInbox":{"tntMyOrders":true,"wizardDrawerEntry":true,"brands":[1,2]},
            "advertisement":{"googleInboxAd":true},"crashTracking":{"enabled":true}}""")

        // After the first document, newCompose false turns NEW_COMPOSE off. The smartInbox,
        // advertisement and crashTracking sections turn on TNT_MY_ORDERS, GOOGLE_INBOX_AD and
        // SENTRY_CRASHTRACKING. newsletterCategory is absent, so NEWSLETTER_CATEGORY stays off.
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE))
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.TNT_MY_ORDERS))
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.GOOGLE_INBOX_AD))
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.SENTRY_CRASHTRACKING))
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_CATEGORY))
        // Post-Avise is for the German portals only, the Smart Inbox for the configured brands
        assertTrue(featureManager.isFeatureActivatedForAccount(brandOne, FeatureEnum.POST_AVISE))
        // The brand 2 account is refused POST_AVISE even though the config enables it. It still
        // gets the wizard drawer entry because 2 is in "brands". A null account gets false.
        assertFalse(featureManager.isFeatureActivatedForAccount(mailcom, FeatureEnum.POST_AVISE))
        assertTrue(featureManager.isFeatureActivatedForAccount(mailcom, FeatureEnum.SMART_INBOX_WIZARD_DRAWER_ENTRY))
        assertFalse(featureManager.isFeatureActivatedForAccount(null, FeatureEnum.SMART_INBOX_WIZARD_DRAWER_ENTRY))

        // a document without a section leaves that section's switches as they were
        applyConfig("""{"features":{"newCompose":true}}""")
        // Still on, because the second document has no smartInbox section.
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.TNT_MY_ORDERS))
    }

    @Test
    fun debugOverridesCountOnlyBeyondTheConfig() {
        // The debug flags are stored in the application's default shared preferences, separate
        // from the config storage the blocks write.
        val debug = androidx.preference.PreferenceManager.getDefaultSharedPreferences(component.mailApplication)
        debug.edit().putBoolean("debug_experimental_new_draft_sync", true).putBoolean("debug_force_swipe2upsell", true).apply()

        // isFeatureEnabled counts the debug override, while isFeatureEnabledByConfig shows that
        // the config alone leaves NEW_DRAFT_SYNC off.
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC))
        assertFalse(featureManager.isFeatureEnabledByConfig(FeatureEnum.NEW_DRAFT_SYNC))
        // The force flag turns SWIPE_2_UPSELL on even though this test downloads no config.
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.SWIPE_2_UPSELL))
    }

    @Test
    fun theDrawerTeasesTheSmartInboxUntilThePermissionsAreGranted() {
        val account = preferences.newAccount("anna@example.org", 1)
        // This document turns on the orders, newsletter, general and social media categories and
        // the wizard entry. It has no conversations switch, so that state is GONE in every list
        // below.
        applyConfig("""{"smartInbox":{"tntMyOrders":true,"newsletterCategory":true,"generalCategory":true,
            "socialMediaCategory":true,"wizardDrawerEntry":true}}""")

        // With true as the third argument and no permissions stored yet, orders, newsletter and
        // social media show as TEASER while general stays GONE.
        val teased = SmartInboxNavDrawerVisibilityHelper(featureManager, account, true).getVisibility()
        assertTrue(teased.isTeaserVisible)
        assertEquals(listOf(TEASER, TEASER, GONE, GONE, TEASER), teased.states())

        // without the wizard's permission state no teaser shows, and nothing the account lacks
        val plain = SmartInboxNavDrawerVisibilityHelper(featureManager, account, false).getVisibility()
        assertEquals(listOf(GONE, GONE, GONE, GONE, GONE), plain.states())
        assertFalse(plain.isSmartInboxSectionVisible())

        // With both permissions stored as true, the teasers become VISIBLE, general becomes
        // VISIBLE too, and the teaser flag goes off.
        account.storeSmartInboxPermissions(true, true)
        val granted = SmartInboxNavDrawerVisibilityHelper(featureManager, account, true).getVisibility()
        assertFalse(granted.isTeaserVisible)
        assertEquals(listOf(VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE), granted.states())

        // orders shown: no newsletter teaser, and the social media teaser goes with it
        account.storeSmartInboxPermissions(false, true)
        // With the first permission false and the second true, orders and general stay VISIBLE
        // while newsletter and social media fall to GONE rather than TEASER.
        val ordersOnly = SmartInboxNavDrawerVisibilityHelper(featureManager, account, true).getVisibility()
        assertEquals(listOf(VISIBLE, GONE, VISIBLE, GONE, GONE), ordersOnly.states())
    }

    /**
     * Puts the states in a fixed order: orders, newsletter, general, conversations, social media.
     * Each expected list above is read by position.
     */
    private fun com.meltarix.portal.manager.SmartInboxNavDrawerEntriesVisibility.states() = listOf(
        ordersCategoryState, newsletterCategoryState, generalCategoryState, conversationsCategoryState, socialMediaCategoryState
    )
}

/*
 * Stores the Smart Inbox part of a fetched config document in shared preferences and answers later
 * questions about it. persistConfiguration writes fourteen switches, the wizard's maximum number
 * of shows on app start and the brand list in one synchronous commit. isEnabled,
 * getWizardOnAppStartMaxShows and getBrands read those values back, each with its own default. The
 * switch names in the companion are the keys callers pass to isEnabled, and each is stored with
 * the smart_inbox. prefix.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.SmartInboxJson
import dagger.Lazy
import dagger.Reusable

/**
 * The Smart Inbox section, kept under smart_inbox.*: a switch per view, category and wizard entry
 * point, and the account brands the Smart Inbox is offered to.
 */
@Reusable
@SuppressLint("ApplySharedPref")
class SmartInboxConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A document without the section leaves every stored value as it was. A document with the
        // section overwrites every switch, so each switch reflects the last document that carried
        // the section.
        configDocument.smartInbox?.let { smartInbox ->
            preferences.get().edit(commit = true) {
                // Each switch is stored under the prefix plus its name; for example, SETUP is kept
                // as smart_inbox.setup.
                switches(smartInbox).forEach { (name, enabled) -> putBoolean(PREFIX + name, enabled) }
                putInt(WIZARD_ON_APP_START_MAX_SHOWS, smartInbox.wizardOnAppStartMaxShows)
                if (smartInbox.brands != null) {
                    // Preferences hold only string sets, so the ints are stored as decimal text
                    // and getBrands parses them back.
                    putStringSet(BRANDS, smartInbox.brands.map { it.toString() }.toSet())
                } else {
                    // Removing the key, rather than storing an empty set, lets getBrands fall back
                    // to the default brands.
                    remove(BRANDS)
                }
            }
        }
    }

    /**
     * One of the switch names below; off until a config turns it on.
     */
    fun isEnabled(switch: String): Boolean = preferences.get().getBoolean(PREFIX + switch, false)

    /**
     * This is 1 until a config with the section has been stored.
     */
    fun getWizardOnAppStartMaxShows(): Int = preferences.get().getInt(WIZARD_ON_APP_START_MAX_SHOWS, 1)

    /**
     * Without a list in the config, the brands whose portals run the Smart Inbox services.
     */
    fun getBrands(): Set<Int> =
        preferences.get().getStringSet(BRANDS, null)?.map { it.toInt() }?.toSet() ?: DEFAULT_BRANDS

    override fun postConfigHook() {
    }

    private fun switches(json: SmartInboxJson) = mapOf(
        TNT_SMART_VIEW to json.tntSmartView,
        TNT_MY_ORDERS to json.tntMyOrders,
        ENERGY_SMART_VIEW to json.energySmartView,
        ENERGY_SMART_VIEW_LINK to json.energySmartViewLink,
        NEWSLETTER_SMART_VIEW to json.newsletterSmartView,
        NEWSLETTER_SMART_VIEW_TEASER to json.newsletterSmartViewTeaser,
        NEWSLETTER_CATEGORY to json.newsletterCategory,
        GENERAL_CATEGORY to json.generalCategory,
        CONVERSATIONS_CATEGORY to json.conversationsCategory,
        SOCIAL_MEDIA_CATEGORY to json.socialMediaCategory,
        SETUP to json.setup,
        WIZARD to json.wizard,
        WIZARD_DRAWER_ENTRY to json.wizardDrawerEntry,
        WIZARD_ON_APP_START to json.wizardOnAppStart
    )

    companion object {
        const val TNT_SMART_VIEW = "tnt_smart_view"
        const val TNT_MY_ORDERS = "tnt_my_orders"
        const val ENERGY_SMART_VIEW = "energy_smart_view"
        const val ENERGY_SMART_VIEW_LINK = "energy_smart_view_link"
        const val NEWSLETTER_SMART_VIEW = "newsletter_smart_view"
        const val NEWSLETTER_SMART_VIEW_TEASER = "newsletter_smart_view_teaser"
        const val NEWSLETTER_CATEGORY = "newsletter_category"
        const val GENERAL_CATEGORY = "general_category"
        const val CONVERSATIONS_CATEGORY = "conversations_category"
        const val SOCIAL_MEDIA_CATEGORY = "social_media_category"
        const val SETUP = "setup"
        const val WIZARD = "wizard"
        const val WIZARD_DRAWER_ENTRY = "wizard_drawer_entry"
        const val WIZARD_ON_APP_START = "wizard_on_app_start"

        private const val PREFIX = "smart_inbox."
        private const val WIZARD_ON_APP_START_MAX_SHOWS = "smart_inbox.wizard_on_app_start_max_shows"
        private const val BRANDS = "smart_inbox.brands"
        private val DEFAULT_BRANDS = setOf(1, 5)
    }
}

/*
 * Decides when the permission play-out check may run for an account and builds the PPPSettings
 * handed to the web page. Each account's last-check time lives in one private preferences file:
 * canCheck reads it and setChecked writes it. A caller must record each check through setChecked
 * for the configured interval to apply. The landing URL and the portal name come from the
 * account's mail communicator and a MobsiManager.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.MobsiManager
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.network.MailCommunicatorProvider
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PermissionPlayOutHelper @Inject constructor(
    private val context: Context,
    private val featureManager: FeatureManager,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val permissionPlayOutConfigBlock: PermissionPlayOutConfigBlock
) {

    /**
     * One file is shared by all accounts; each key is prefixed with the account UUID to keep
     * entries apart.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(PERMISSION_PLAY_OUT_PREFS, Context.MODE_PRIVATE)

    fun canCheck(accountUUID: String): Boolean {
        // An account never checked reads 0, so the elapsed time is the full current epoch time and
        // the interval test passes.
        val lastChecked = pref.getLong(accountUUID + PREFS_LAST_CHECKED, 0)
        // All three conditions must hold. For example, with an interval of 3600000 ms and a last
        // check 1800000 ms ago, this returns false. An empty landing URL or a disabled feature
        // also blocks the check.
        return (System.currentTimeMillis() - lastChecked >= permissionPlayOutConfigBlock.getCheckInterval() &&
                getUrl(accountUUID).isNotEmpty() &&
                featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT))
    }

    fun setChecked(accountUUID: String) {
        // Stores the current time, which restarts the interval in canCheck for this account only.
        pref.edit { putLong(accountUUID + PREFS_LAST_CHECKED, System.currentTimeMillis()) }
    }

    fun getPPPSettings(account: Account): PPPSettings {
        val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
        val uat = mailCommunicator.getPPPAccessToken()
        // The same header value fills both xmailerId and xuiApp below.
        val xuiAppHeader = HeaderProvider(context).getXuiAppHeader()
        // A null email becomes an empty string in the consent parameters, and baseUrl already has
        // the placeholder replaced.
        return PPPSettings(
            baseUrl = getUrl(account.uuid),
            engineUrlName = getPortal(account, MobsiManager(account)),
            engineCategoryName = PPP_SETTINGS_CATEGORY,
            engineSectionName = PPP_SETTINGS_SECTION,
            xmailerId = xuiAppHeader,
            uat = uat,
            consentParameter = ConsentParameters(account.email.orEmpty()),
            roid2 = PPP_SETTINGS_TOUCHPOINT_NAME,
            xuiApp = xuiAppHeader
        )
    }

    private fun getUrl(accountUUID: String): String {
        val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(accountUUID)
        val url = mailCommunicator.getPPPLandingUri()
        // Replaces every occurrence of the placeholder. A URL without it comes back unchanged, and
        // an empty one stays empty, which makes canCheck return false.
        return url.replace(PPP_URL_PLACE_HOLDER, PPP_URL_VALUE)
    }

    // maps the account brand id (and for some brands the country) to the portal name
    fun getPortal(account: Account, mobsiManager: MobsiManager): String {
        // The country is lowercased with Locale.ROOT so "AT" and "at" match alike; only brands 0,
        // 5 and 6 use it.
        val mobsiAddressCountryIso = mobsiManager.addressCountryIso
        return when (account.brand) {
            // Brands 0 and 5 share one country mapping, and countries other than at and ch get the
            // default name.
            0, 5 -> {
                when (mobsiAddressCountryIso.lowercase(Locale.ROOT)) {
                    "at" -> {
                        "gmxat"
                    }

                    "ch" -> {
                        "gmxch"
                    }

                    else -> {
                        "gmx"
                    }
                }
            }

            1 -> {
                "webde"
            }

            2 -> {
                "mailcom"
            }

            3 -> {
                "1und1"
            }

            6 -> {
                return when (mobsiAddressCountryIso.lowercase(Locale.ROOT)) {
                    "gb" -> {
                        "gmxcouk"
                    }

                    "fr" -> {
                        "gmxfr"
                    }

                    "es" -> {
                        "gmxes"
                    }

                    else -> {
                        "gmxcom"
                    }
                }
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Caps the configured delay at one minute: 90000 ms becomes 60000, while 30000 is returned as
     * is.
     */
    fun getCloseActionTimer(): Long {
        return permissionPlayOutConfigBlock.getCloseActionTimer().takeIf {
            it <= CLOSE_BUTTON_SHOW_TIMER_THRESHOLD
        } ?: CLOSE_BUTTON_SHOW_TIMER_THRESHOLD
    }

    companion object {
        private val CLOSE_BUTTON_SHOW_TIMER_THRESHOLD = TimeUnit.MINUTES.toMillis(1)
        private const val PPP_SETTINGS_TOUCHPOINT_NAME = "android_mail"
        private const val PPP_SETTINGS_SECTION = "app_and/permission"
        private const val PPP_SETTINGS_CATEGORY = "mail"
        private const val PPP_URL_PLACE_HOLDER = "<mobileOs>"
        private const val PPP_URL_VALUE = "android"
        private const val PREFS_LAST_CHECKED = "pref.last_checked"
        private const val PERMISSION_PLAY_OUT_PREFS = "permission_play_out_pref"
    }
}

/*
 * Builds ad configuration and ad targeting data for one mail account. The constructor injects the
 * dependencies, then resolves the account and a MobsiManager from the given uid. getAdTargeting
 * fills most profile fields from that MobsiManager and gets its brand from getAccountBrand, which
 * combines the account's brand code with a country code. createAdConfigurationObservable defers
 * createAdConfiguration until something subscribes.
 */
package com.meltarix.portal.helper

import android.content.Context
import android.text.TextUtils

import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.AdConfiguration
import com.meltarix.portal.ads.AdController
import com.meltarix.portal.ads.AdNetworkFactory
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.ads.AdTargeting
import com.meltarix.portal.ads.ApplicationHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.MobsiManager

import io.reactivex.Observable

import java.util.Locale

import javax.inject.Inject

class AdvertisementHelper (accountUid: String?) {

    @Inject
    internal lateinit var mailApplication: MailApplication
    @Inject
    internal lateinit var accountPreferences: Preferences
    @Inject
    internal lateinit var adNetworkFactory: AdNetworkFactory
    @Inject
    internal lateinit var applicationHelper: ApplicationHelper

    private var account: Account? = null
    private var mobsiManager: MobsiManager? = null

    init {
        // Injection has to come first, because the lateinit fields (accountPreferences just below)
        // throw if read before they are set.
        ComponentProvider.getApplicationComponent().inject(this)

        // No uid or the unified inbox: fall back to the default account
        if (TextUtils.isEmpty(accountUid) || "com.meltarix.portal.ui.database.MailProvider.unified_account" == accountUid) {
            account = ComponentProvider.getApplicationComponent().preferences.defaultAccount
            // With no default account, mobsiManager stays null, so every profile field in
            // getAdTargeting becomes null.
            account?.let { mobsiManager = MobsiManager(it.uuid) }
        } else {
            // The manager is built from the uid even if getAccount returns null; a null account
            // then makes getAccountBrand return "".
            mobsiManager = accountUid?.let { MobsiManager(it) }
            account = accountPreferences.getAccount(accountUid)
        }
    }

    fun createAdConfigurationObservable(context: Context, adPlacement: AdPlacement): Observable<AdConfiguration> {
        // The callable runs on each subscription, on the subscriber's scheduler, and an exception
        // it throws reaches onError.
        return Observable.fromCallable { createAdConfiguration(context, adPlacement) }
    }

    fun createAdConfiguration(context: Context, adPlacement: AdPlacement):AdConfiguration {
        return AdConfiguration().also {
            it.network = adNetworkFactory.getAdNetwork(context, adPlacement)
            it.probability = adPlacement.probability
        }
    }

    @JvmOverloads
    fun getAdTargeting(
        section: String? = null,
        tagId: String? = null,
        categoryType: String? = null
    ): AdTargeting {
        return AdTargeting().also {
            it.advertisingId = mailApplication.advertisingId
            it.birthday = mobsiManager?.birthdate
            it.section = section
            it.tagId = tagId
            it.categoryType = categoryType
            it.isPayingCustomer = AdController.isAdfree()
            it.country = mobsiManager?.addressCountryIso
            it.postalCode = mobsiManager?.zipCode
            it.gender = mobsiManager?.gender
            it.hashedAccountId = mobsiManager?.hashedAccountId
            // Falls back to 1 when there is no manager or the call yields null.
            it.optOut = mobsiManager?.getTGPOptOut(1) ?: 1
            it.setAccountBrand(getAccountBrand(mobsiManager?.addressCountryIso))
        }
    }

    /**
     * A computed code of 0 or below gives "unknown" rather than a number.
     */
    fun createVersionCode(versionName: String): String {
        val versionCode = applicationHelper.computeVersionCode(versionName)
        return if (versionCode > 0) {
            versionCode.toString()
        } else "unknown"
    }

    fun getAccountBrand(countryISO: String?): String {
        return when (account?.brand) {
            // Codes 0 and 5 depend on the country, compared in lower case: "AT" gives "gmxat", and
            // a null country becomes "" and gives "gmx".
            0, 5 -> when ((countryISO ?: "").toLowerCase(Locale.ROOT)) {
                "at" -> "gmxat"
                "ch" -> "gmxch"
                else -> "gmx"
            }
            1 -> "webde"
            2 -> "mailcom"
            6 -> "gmxint"
            else -> ""
        }
    }
}

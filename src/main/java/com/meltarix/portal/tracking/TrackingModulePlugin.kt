/*
 * Turns the app's account, preference and package data into the types the tracking module asks
 * for. getTrackingInfo always describes the default account, with a profile read from a
 * MobsiManager built for that account's uuid. getAppInfo gathers app-wide flags from the injected
 * application and from the application component. The other overrides hand their work to
 * IndexPixelParameters, MailTrackerHelper and HandledCrashCreator. No mutable state is kept here,
 * so each call reads current values and calls can come in any order.
 */
package com.meltarix.portal.tracking

import android.content.Context

import com.meltarix.portal.IsInstrumentationTest
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.mail.tracking.TrackingModuleAdapter
import com.meltarix.portal.android.mail.tracking.data.MobsiProfile
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingAppInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingBrand
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.helper.UiPackageInfo
import com.meltarix.portal.helper.VersionCodeProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.MobsiManager
import com.meltarix.portal.trackingcrashes.HandledCrashCreator
import javax.inject.Inject

class TrackingModulePlugin @Inject constructor(
    private val context: Context,
    private val preferences: Preferences,
    private val versionCodeProvider: VersionCodeProvider,
    private val mailApplication: MailApplication,
    private val indexPixelParameters: IndexPixelParameters,
    @param:IsInstrumentationTest private val isInstrumentationTest: Boolean
) : TrackingModuleAdapter {

    override fun isInstrumentationTest(): Boolean = isInstrumentationTest

    /**
     * Passes -1L, which the overload below ignores, so both overloads return the same
     * default-account info.
     */
    override fun getTrackingInfo(): TrackingAccountInfo? = getTrackingInfo(-1L)

    @Suppress("UNUSED_PARAMETER")
    override fun getTrackingInfo(accountId: Long): TrackingAccountInfo? {
        // Only the default account counts, so there is no tracking info until one is set.
        val account = preferences.defaultAccount
        return if (account != null) {
            // A new MobsiManager is built on every call, keyed by the account uuid.
            val mobsiManager = MobsiManager(account.uuid)
            // getTGPOptOut(1) is read twice: once as the raw value and once as a flag that is true
            // only when that value equals 1.
            val profile = MobsiProfile(
                mobsiManager.hashedAccountId,
                mobsiManager.gender.shortForm,
                mobsiManager.age,
                mobsiManager.addressCountryIso,
                mobsiManager.zipCode,
                mobsiManager.registeredSince,
                mobsiManager.getTGPOptOut(1),
                mobsiManager.getTGPOptOut(1) == 1
            )
            TrackingAccountInfo(
                account.name,
                account.uuid,
                account.isUsingPush,
                profile,
                getTrackingBrand(account),
                account.getTestgroupString()
            )
        } else {
            // Callers get null rather than placeholder info when there is no default account.
            null
        }
    }

    // Maps the account's numeric brand id to the brand reported to tracking
    private fun getTrackingBrand(account: Account) = when (account.brand) {
        1 -> TrackingBrand("webde")
        2 -> TrackingBrand("mailcom")
        3 -> TrackingBrand("1und1")
        5 -> TrackingBrand("gmx", "net")
        6 -> TrackingBrand("gmx", "int")
        else -> TrackingBrand("unknown")
    }

    override fun getAppInfo(): TrackingAppInfo {
        // This reads the application from the component, while the advertising id and session type
        // come from the injected instance.
        val mailApplication =
            ComponentProvider.getApplicationComponent().mailApplication
        val useReachTracking = mailApplication.useReachTracking()
        // The key is read from stored preferences and gives false when it was never written.
        val debugTrackingToasts = ComponentProvider.getApplicationComponent()
            .preferences.preferences.getBoolean("debug_tracking_toasts", false)
        val advertisingId = this.mailApplication.advertisingId
        // True only on an exact match with the sentinel, and the id is still passed on unchanged.
        val isOptedOut = advertisingId == "USER_OPTED_OUT"

        // The first argument is true as soon as at least one account exists.
        return TrackingAppInfo(
            preferences.accounts.isNotEmpty(),
            BrandHelper.detectBrand(this.mailApplication),
            versionCodeProvider.provideVersionCode(),
            versionNameAndCalculatedVersionCode,
            useReachTracking,
            debugTrackingToasts,
            advertisingId,
            isOptedOut,
            this.mailApplication.provideIOLSessionType()
        )
    }

    /**
     * The label is built from the full account list plus the given account info.
     */
    override fun constructIndexPixelParametersLabel(
        accountInfo: TrackingAccountInfo
    ) = indexPixelParameters.getIndexPixelParameters(
        preferences.accounts,
        accountInfo
    )

    /**
     * For example, parameters "a=1" becomes "a=1&foldername=" followed by the label for folderType
     * and accountId.
     */
    override fun enrichTrustedMailTrackingParameters(
        folderType: Int,
        accountId: Long,
        parameters: String
    ): String = "$parameters&foldername=" +
        MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId)

    /**
     * Recomputed on every read as the version name, a hyphen and a code derived from that name,
     * where a null name is passed to createVersionCode as an empty string.
     */
    private val versionNameAndCalculatedVersionCode: String
        get() {
            val pkgInfo = UiPackageInfo.fromContext(context)
            val versionCode = AdvertisementHelper(null)
                .createVersionCode(pkgInfo.versionName.orEmpty())
            return "${pkgInfo.versionName}-$versionCode"
        }

    override fun submitHandledCrash(throwable: Throwable, description: String) {
        HandledCrashCreator.submitHandledCrash(throwable, description)
    }
}

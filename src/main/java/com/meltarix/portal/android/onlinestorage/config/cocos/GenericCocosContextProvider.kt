package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.pm.PackageInfo
import android.os.Build

import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig

import java.util.Locale

/**
 * Generic [CocosContextBuilder] wrapper, that takes all available information from an application and prefills
 * an instance of [CocosContextBuilder] with data as far as known.
 * Any further information depends on the application, e.g. how an account stored in the application is represented.
 */
abstract class GenericCocosContextProvider<T : Any?>(
        private val deviceClass: String,
        private val accounts: Array<T>,
        private val packageInfo: PackageInfo?,
        private val packageInformation: PackageInformation
) {

    fun getPreFilledBuilder(): CocosContextBuilder {

        val builder = CocosContextBuilder()
        // Gives for example "de_DE"; with no country set it becomes "de_".
        val language = Locale.getDefault().language + "_" + Locale.getDefault().country

        builder.appName = "file"
        builder.isDebug = HostBuildConfig.isDebug()
        builder.deviceType = deviceClass
        // Stays UNKNOWN when packageInfo is null; otherwise it is replaced below.
        builder.appBrand = AppBrand.UNKNOWN
        builder.language = language
        builder.manufacturer = Build.MANUFACTURER
        builder.model = Build.MODEL
        builder.osVersion = Build.VERSION.SDK_INT
        builder.versionName = "5.2.1"
        builder.versionCode = packageInformation.versionCode

        if (packageInfo != null) {
            // Elapsed milliseconds based on the wall clock, so a clock set back can make this
            // negative.
            builder.setElapsedTimeSinceInstall(
                    System.currentTimeMillis() - packageInfo.firstInstallTime
            )
            builder.setElapsedTimeSinceUpdate(
                    System.currentTimeMillis() - packageInfo.lastUpdateTime
            )
            // The brand is derived from the package name, not from any account.
            builder.appBrand = getAppBrand(BrandHelper.detectBrand(packageInfo.packageName))
        }
        // Every account is passed on, including a null result from getCocosAccount.
        for (account in accounts) {
            builder.addAccount(getCocosAccount(account))
        }
        return builder
    }

    /**
     * Builds the Cocos account for one stored account; it may return null.
     */
    protected abstract fun getCocosAccount(account: T): Account?

    // Maps the brand id detected by BrandHelper to the Cocos app brand
    private fun getAppBrand(brand: Int): AppBrand {
        // These ids are not the account brand ids used in ModuleCocosContextProvider, where GMX is
        // 5 or 6.
        return when (brand) {
            0 -> AppBrand.GMX
            1 -> AppBrand.WEBDE
            2 -> AppBrand.MAILCOM
            3 -> AppBrand.EUE
            else -> AppBrand.UNKNOWN
        }
    }
}

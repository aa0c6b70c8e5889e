/*
 * Supplies the monitoring client and its configuration block to the dependency graph.
 * provideAppMon collects the brand, device and OS details into an ordered map of global context.
 * It pairs that map with a server address from resources and fixed endpoint names, then builds the
 * client on the shared HTTP client. provideAppMonConfigBlock adds the given block to a set of
 * ConfigDocument blocks, so it is gathered with any other blocks added to that set.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import android.os.Build

import com.meltarix.portal.android.lib.appmon.AppMon
import com.meltarix.portal.android.lib.appmon.AppMonConfiguration
import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.manager.AppMonConfigBlock

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

import de.web.mobile.android.mail.R

import java.net.URI
import java.util.LinkedHashMap

import okhttp3.OkHttpClient

@Module
class AppMonModule {

    @Provides
    fun provideAppMon(context: Context, okHttpClient: OkHttpClient): AppMon {

        // The brand comes from the app's package name, so each branded build reports its own
        // value.
        val brand = Brand.getAppBrandName(BrandHelper.detectBrand(context.packageName))
        val devicePerson = Build.MANUFACTURER
        val device = Build.DEVICE
        val androidVersionCode = Build.VERSION.SDK_INT
        val androidVersion = Build.VERSION.RELEASE

        val server = context.getString(R.string.appmon_base_url)
        // A LinkedHashMap keeps insertion order, and every value must be a String, which is why
        // the SDK level and the debug flag are converted with toString.
        val globalContext = LinkedHashMap<String, String>()
        globalContext["appbrand"] = brand
        globalContext["appversion"] = "6.16.4"
        globalContext["device"] = device
        globalContext["devicemanufacturer"] = devicePerson
        globalContext["androidsdk"] = androidVersionCode.toString()
        globalContext["androidversion"] = androidVersion
        globalContext["debug"] = false.toString()
        globalContext["app"] = "mail"
        val config = AppMonConfiguration(
            serverUri = URI.create(server),
            eventsApi = "app-events",
            crashApi = "app-errors",
            transactionsApi = "app-performance",
            appId = "appmon-mail",
            globalContext = globalContext
        )

        return AppMon.Builder().build(context, config, okHttpClient)
    }

    @Provides
    @IntoSet
    fun provideAppMonConfigBlock(appMonConfigBlock: AppMonConfigBlock): ConfigBlock<ConfigDocument> =
        appMonConfigBlock
}

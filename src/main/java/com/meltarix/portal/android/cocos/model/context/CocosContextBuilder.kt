package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/**
 * Collects the app, device and account facts of a [CocosContext]. The install and update ages
 * stay unset (null) when the package info is not known.
 */
class CocosContextBuilder {

    var appName: String = ""

    var appBrand: AppBrand = AppBrand.UNKNOWN

    var versionName: String = ""

    var versionCode: Int = 0

    var isDebug: Boolean = false

    var deviceType: String = ""

    var manufacturer: String = ""

    var model: String = ""

    var osVersion: Int = 0

    var language: String = ""

    private var sinceInstall: Long? = null

    private var sinceUpdate: Long? = null

    private val accounts = mutableListOf<Account>()

    fun setElapsedTimeSinceInstall(millis: Long) {
        sinceInstall = millis
    }

    fun setElapsedTimeSinceUpdate(millis: Long) {
        sinceUpdate = millis
    }

    /**
     * A null account (one that could not be described) is left out.
     */
    fun addAccount(account: Account?) {
        account?.let { accounts.add(it) }
    }

    fun build(): CocosContext = CocosContext(
        Client(
            App(appName, appBrand, versionName, versionCode, isDebug, sinceInstall, sinceUpdate),
            Device(deviceType, manufacturer, model, osVersion, language)
        ),
        accounts.toList()
    )
}

package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/**
 * What COCOS picks a document by: the app and device it runs on and its accounts. Posted as JSON;
 * built with [CocosContextBuilder].
 */
data class CocosContext(val client: Client, val accounts: List<Account>)

data class Client(val app: App, val device: Device)

data class App(
    val name: String,
    val brand: AppBrand,
    val versionName: String,
    val versionCode: Int,
    val debug: Boolean,
    val elapsedTimeSinceInstall: Long?,
    val elapsedTimeSinceUpdate: Long?
)

data class Device(
    val type: String,
    val manufacturer: String,
    val model: String,
    val osVersion: Int,
    val language: String
)

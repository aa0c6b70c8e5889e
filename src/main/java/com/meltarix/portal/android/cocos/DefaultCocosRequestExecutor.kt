/*
 * Runs a COCOS request by building, on each call, a Retrofit interface over a new OkHttp client
 * and giving it to a new CocosBackend, together with the configuration's bundle id, the draft
 * flag, a generated user agent, the app header, the callback and the type. The backend then runs
 * the request for the configured context. Between calls, the executor keeps only its constructor
 * values.
 */
package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.cocos.configurationtypes.ConfigurationType
import com.meltarix.portal.android.cocos.deserialization.JacksonConverterFactory

import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Protocol

import retrofit2.Retrofit

/**
 * Default implementation of COCOS requests.
 */
class DefaultCocosRequestExecutor<DOCUMENT> @JvmOverloads constructor(
    private val cocosConfiguration: CocosConfiguration,
    private val cocosType: CocosType,
    private val useDraftCocos:Boolean = false,
    private val configType: ConfigurationType = AppConfigurationType()
) : CocosRequestExecutor<DOCUMENT> {

    override fun executeCocosRequest(callback: CocosCallback<DOCUMENT>) {
        val cocosBackend = CocosBackend(
            createCocosRestInterface(),
            configType,
            cocosConfiguration.cocosBundleId,
            useDraftCocos,
            generateCocosUserAgent(),
            cocosConfiguration.xUiAppHeader,
            callback,
            cocosType
        )
        cocosBackend.executeCocosRequest(cocosConfiguration.cocosContext)
    }

    /**
     * The client allows only HTTP/1.1, so no HTTP/2 connection is negotiated. The base URL first
     * goes through appendSlashIfNecessary because Retrofit rejects a base URL that does not end in
     * '/'.
     */
    private fun createCocosRestInterface(): CocosRestInterface =
        Retrofit.Builder()
            .baseUrl(appendSlashIfNecessary(cocosConfiguration.cocosEndpointUrl))
            .addConverterFactory(JacksonConverterFactory.create())
            .client(OkHttpClient.Builder().protocols(listOf(Protocol.HTTP_1_1)).build())
            .build()
            .create(CocosRestInterface::class.java)

    /**
     * For example, ".../api" becomes ".../api/", while ".../api/" is returned unchanged, so no
     * double slash is added.
     */
    private fun appendSlashIfNecessary(endPointUrl: String): String {
        return if (endPointUrl.endsWith("/")) endPointUrl else "$endPointUrl/"
    }

    /**
     * Locale.US keeps the formatting independent of the device locale. The result is the default
     * user agent followed by a bracketed block that holds the app header and the client's version
     * code.
     */
    private fun generateCocosUserAgent(): String {
        return String.format(
            Locale.US,
            "%s [APPNME/%s;APPVS/%s;APPTNME/andall]",
            cocosConfiguration.getDefaultUserAgent(),
            cocosConfiguration.xUiAppHeader,
            cocosConfiguration.cocosContext.client.app.versionCode
        )
    }
}

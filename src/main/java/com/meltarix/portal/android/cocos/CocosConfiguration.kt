package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.model.context.CocosContext

/**
 * Where and as whom a COCOS document is requested: the server, the bundle, the x-ui app header
 * and the context (app, device, accounts) the server picks the document by.
 */
interface CocosConfiguration {

    val cocosBundleId: String

    val xUiAppHeader: String

    val cocosEndpointUrl: String

    val cocosContext: CocosContext

    /**
     * The platform's default user agent; the request executor appends the app's part to it.
     */
    fun getDefaultUserAgent(): String
}

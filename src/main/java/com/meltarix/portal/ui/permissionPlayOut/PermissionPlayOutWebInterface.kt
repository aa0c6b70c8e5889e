/*
 * Lets the page's script fetch the settings as JSON and ask the host to show or close the WebView,
 * passing those requests to the listener.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.webkit.JavascriptInterface
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

class PermissionPlayOutWebInterface(
    private val pppSettings: PPPSettings,
    private val listener: PermissionPlayOutWebInterfaceListener
) {

    /**
     * KotlinModule lets Jackson serialize Kotlin classes such as PPPSettings.
     */
    private val objectMapper = ObjectMapper().registerModule(KotlinModule())

    @JavascriptInterface
    fun getSettings(): String = objectMapper.writeValueAsString(pppSettings)

    @JavascriptInterface
    fun showWebView() = listener.showWebView()

    @JavascriptInterface
    fun closeWebView() = listener.closeWebView()

    interface PermissionPlayOutWebInterfaceListener {
        fun showWebView()

        fun closeWebView()
    }

    companion object {
        const val NAME = "MaM_Mail_App"
    }
}

package com.meltarix.portal.ui.post

import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.FeaturesJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class PostAviseWebviewActivityTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    /**
     * Polls for up to 5 000 ms in 10 ms steps, idling the main looper each round, and asserts at
     * the end so a timeout fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun openFromTheMainScreen(): PostAviseWebviewActivity {
        ComponentProvider.getApplicationComponent().configBlocks.forEach {
            it.persistConfiguration(ConfigDocument(features = FeaturesJson(postAviseEnabled = true)))
        }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        shadowOf(host).clickMenuItem(R.id.mailui_post_avise)
        // The intent is taken from the host's shadow, so the activity gets the same extras the
        // host put in.
        return Robolectric.buildActivity(PostAviseWebviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun theMainScreenOpensThePostAviseWebAppSignedIn() {
        SignedInAccount.create(servers, "ida@brand1.example")
        val webView = openFromTheMainScreen().findViewById<WebView>(R.id.post_avise_webview)
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(servers.baseUrl() + "postavise/web", shadowOf(webView).lastLoadedUrl)
        // The Authorization header sent with the load must carry a bearer token.
        assertTrue(shadowOf(webView).lastAdditionalHttpHeaders["Authorization"]!!.startsWith("Bearer "))
    }

    @Test
    fun aWebAppThatCannotBeReachedShowsSoAndIsReported() {
        SignedInAccount.create(servers, "jo@brand1.example")
        // With the servers stopped before the activity opens, the error view must become visible
        // and the web view must not be shown.
        servers.stop()
        val activity = openFromTheMainScreen()
        waitFor { activity.findViewById<View>(R.id.post_avise_error).visibility == View.VISIBLE }
        assertFalse(activity.findViewById<View>(R.id.post_avise_webview).isShown)
    }
}

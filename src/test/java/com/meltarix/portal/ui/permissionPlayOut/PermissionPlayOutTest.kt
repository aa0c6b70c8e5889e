package com.meltarix.portal.ui.permissionPlayOut

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.ads.network.interstitial.WebViewDialogFragment
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.PermissionPlayOutJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.InterceptionDialogActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class PermissionPlayOutTest {

    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * The active network gets the INTERNET and VALIDATED capabilities so that work waiting for a
     * usable connection can run. The delegate's executor runs each task directly, so enqueued work
     * finishes without a background thread.
     */
    @Before
    fun startWorkManagerOnAValidatedNetwork() {
        val context = component.mailApplication
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build(),
            WorkManagerTaskExecutor { it.run() }, true))
    }

    @After
    fun stop() {
        // the job manager outlives the test's application: the PAC jobs the layer scheduled go with it
        com.evernote.android.job.JobManager.instance().cancelAllForTag(com.meltarix.portal.evernotejob.PacsRequestJob.TAG)
        // Clearing the delegate keeps the next test from picking up a WorkManager bound to this
        // test's application context.
        WorkManagerImpl.setDelegate(null)
        servers.stop()
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper each round, and ends with an
     * assert so a timeout fails.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Every config block persists a document holding only the given permission play-out section.
     */
    private fun configure(permissionPlayOut: PermissionPlayOutJson) =
        component.configBlocks.forEach { it.persistConfiguration(ConfigDocument(permissionPlayOut = permissionPlayOut)) }

    @Test
    fun theLayerShowsThePermissionPageOnStartAndReloadsThePermissionsWhenThePageClosesIt() {
        val account = SignedInAccount.create(servers, "eva@example.com")
        configure(PermissionPlayOutJson(isEnabled = true, checkInterval = 86_400_000, closeActionTimer = 90_000))

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The layer is added after the host starts, not during setup, so the test waits for its
        // fragment tag before looking it up.
        await { host.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG) != null }
        val layer = host.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG) as PermissionPlayOutDialogFragment
        val webView = layer.requireView().findViewById<WebView>(R.id.permission_play_out_web_view)
        // The page loads before it is shown: the web view already points at the permissionplayout
        // path while the main container is still GONE.
        assertEquals(servers.baseUrl() + "permissionplayout/", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, layer.requireView().findViewById<View>(R.id.permission_play_out_main).visibility)

        // the page reads the settings through the bridge, with a token for the permission center
        val bridge = shadowOf(webView).getJavascriptInterface("MaM_Mail_App") as PermissionPlayOutWebInterface
        // getSettings returns JSON. The test checks the base URL, the engine section and the
        // account's mail in the consent parameter, and that a non-empty uat value is present.
        val settings = ObjectMapper().readTree(bridge.getSettings())
        assertEquals(servers.baseUrl() + "permissionplayout/", settings["baseUrl"].asText())
        assertEquals("app_and/permission", settings["engineSectionName"].asText())
        assertEquals("eva@example.com", settings["consentParameter"]["email"].asText())
        assertTrue(settings["uat"].asText().isNotEmpty())

        // showWebView is the page's call that makes the main container visible. Pressing back
        // afterwards must leave the layer attached, with the init, shown and back-press pixels
        // tracked.
        bridge.showWebView()
        await { layer.requireView().findViewById<View>(R.id.permission_play_out_main).visibility == View.VISIBLE }
        host.onBackPressed()
        assertNotNull(host.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG))
        assertTrue(Tracker.getTrackedPixels().containsAll(listOf("ppp.layer.init", "ppp.layer.shown", "ppp.layer.closed.by.user.back.press")))

        // the user allowed the Smart Inbox on the page; closing it reloads the permissions
        servers.permissions.grant("eva@example.com", "SI_SMART_INBOX", true)
        // The grant is made on the server before closeWebView, so the permission reload started by
        // the close sees it. The test waits first for the fragment to go, then for the stored
        // account to report the Smart Inbox newsletter as active.
        bridge.closeWebView()
        await { host.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG) == null }
        await { component.preferences.getAccount(account.uuid)!!.isSmartInboxNewsletterActive }
        assertTrue(Tracker.getTrackedPixels().contains("ppp.layer.closed.by.web.app"))

        // once checked, the layer waits for the next interval; the close button's timer is capped at a minute
        val helper = component.permissionPlayOutHelper
        // After the close the account counts as checked, and with a check interval of 86 400 000
        // ms nothing is due again within this test. The configured close timer of 90 000 comes
        // back as 60 000.
        assertFalse(helper.canCheck(account.uuid))
        assertEquals(60_000L, helper.getCloseActionTimer())
        // A second host is started, given 300 ms and a looper idle, and must not add the layer,
        // since canCheck is already false.
        Robolectric.buildActivity(HostActivity::class.java).setup().get().let { again ->
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(again.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG))
        }
    }

    @Test
    fun withoutTheFeatureOrALandingPageNoLayerIsDue() {
        val account = SignedInAccount.create(servers, "finn@example.com")
        val helper = component.permissionPlayOutHelper
        // A disabled feature blocks the check even with an interval of 0. Once enabled with 60 000
        // ms, a never-checked account is due, and setChecked makes it not due again.
        configure(PermissionPlayOutJson(isEnabled = false, checkInterval = 0))
        assertFalse(helper.canCheck(account.uuid))
        configure(PermissionPlayOutJson(isEnabled = true, checkInterval = 60_000))
        assertTrue(helper.canCheck(account.uuid))
        helper.setChecked(account.uuid)
        assertFalse(helper.canCheck(account.uuid))
    }

    @Test
    fun anInterceptionPageWaitingForTheAccountIsShownOnStartInADialogOnce() {
        val account = SignedInAccount.create(servers, "gina@example.com")
        account.setInterceptionUrl(servers.baseUrl() + "pages/interception/offer")

        // Starting the host with a pending interception URL launches InterceptionDialogActivity,
        // which is read here from the shadow's queue of started activities.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(InterceptionDialogActivity::class.java.name, started.component!!.className)

        // The activity is built from the very intent the host started. Once it is set up, the
        // account's interception URL is cleared and a shown timestamp is stored, which keeps the
        // page to a single showing.
        val controller = Robolectric.buildActivity(InterceptionDialogActivity::class.java, started).setup()
        val interception = controller.get()
        val dialog = interception.supportFragmentManager.findFragmentByTag(WebViewDialogFragment::class.java.simpleName) as DialogFragment
        assertNull(account.interceptionUrl)
        assertTrue(account.interceptionShownTimestamp > 0)
        // screenshots are off, so the page is kept from captures
        assertTrue(interception.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_SECURE != 0)

        // a second page while one shows is dropped; dismissing the dialog closes the screen
        controller.newIntent(Intent(started).putExtra(InterceptionDialogActivity.EXTRA_URL, "http://127.0.0.1/other"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, interception.supportFragmentManager.fragments.count { it is WebViewDialogFragment })
        dialog.dismiss()
        // Idling lets the dismissal's callbacks run, after which the activity must be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(interception.isFinishing)

        // an unknown account gets no dialog
        val unknown = Robolectric.buildActivity(InterceptionDialogActivity::class.java,
            Intent(started).putExtra(InterceptionDialogActivity.ACCOUNT_UUID, "nobody")).setup().get()
        // The ACCOUNT_UUID extra is replaced with "nobody", which no signed-in account here has,
        // and setup must add no dialog fragment.
        assertNull(unknown.supportFragmentManager.findFragmentByTag(WebViewDialogFragment::class.java.simpleName))
    }
}

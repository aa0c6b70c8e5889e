/*
 * Checks that the drawer's upselling view, which becomes visible once a persisted config carries
 * an upselling URL, opens that URL for the signed-in account. The test persists the config on
 * every config block and builds HostActivity. It polls the main looper for up to 5 seconds until
 * view_upselling is visible, clicks it, and inspects the VIEW intent that was started.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.UpsellingJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class UpsellingJumpTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun theDrawersUpsellingLinkOpensThePremiumPageForTheAccount() {
        SignedInAccount.create(servers, "lea@brand1.example")
        ComponentProvider.getApplicationComponent().configBlocks.forEach {
            it.persistConfiguration(ConfigDocument(upselling = UpsellingJson("https://example.com/premium")))
        }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5000
        // The ?. makes a missing view count as not visible. The loop stops once the view is
        // visible or the 5 seconds have passed.
        while (host.findViewById<View>(R.id.view_upselling)?.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        host.findViewById<View>(R.id.view_upselling).performClick()
        val jump = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, jump.action)
        // The account's address is carried as the login_hint query parameter. The URL must start
        // with the configured address followed by a campaign parameter, whose value is not
        // checked.
        assertEquals("lea@brand1.example", jump.data!!.getQueryParameter("login_hint"))
        assertTrue(jump.data.toString().startsWith("https://example.com/premium?campaign="))
    }
}

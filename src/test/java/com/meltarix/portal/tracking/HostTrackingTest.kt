/*
 * Opens the host screen with one signed-in account, switches to the cloud tab and back to mail,
 * and reads the last two tracking pixels sent. It checks each pixel's section name and the app,
 * opt-out and account labels the tracking plugin adds.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class HostTrackingTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun switchingTabsTracksTheTabsSectionWithTheAppsAndAccountsLabels() {
        SignedInAccount.create(servers, "anna@brand1.example")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        host.findViewById<android.view.View>(R.id.tab_cloud).performClick()
        host.findViewById<android.view.View>(R.id.tab_mail).performClick()

        // Only the pixels from the two tab clicks are kept; anything sent while the activity
        // started comes earlier in the list.
        val sent = Tracker.getSentPixels().takeLast(2)
        // The cloud tab is tracked under the section "host.tab.file". The part after '?' holds the
        // labels.
        assertEquals(listOf("host.tab.file", "host.tab.mail"), sent.map { it.substringBefore('?') })
        // the labels of the plugin the app handed its tracking
        assertEquals("app=6.16.4-616004&optout=0&accounts=1", sent[0].substringAfter('?').substringBefore("&brand="))
    }
}

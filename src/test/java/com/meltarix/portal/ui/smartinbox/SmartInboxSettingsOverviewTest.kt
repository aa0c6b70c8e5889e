/*
 * Follows a smart inbox setup from the settings. A config that enables setup for the account's
 * brand makes a smart inbox entry appear. That entry opens an overview listing the account, and
 * tapping the account starts onboarding while a network is active, or shows an offline toast when
 * none is. The config is written into every config block before the settings activity is built,
 * and the servers are stopped after the test.
 */
package com.meltarix.portal.ui.smartinbox

import android.net.ConnectivityManager
import android.widget.LinearLayout
import android.widget.TextView
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.SmartInboxJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.ui.settings.SettingsActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class SmartInboxSettingsOverviewTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun theSettingsListTheSmartInboxAccountsWhoseSetupOpensWhileOnline() {
        val account = SignedInAccount.create(servers, "kim@example.com")
        ComponentProvider.getApplicationComponent().configBlocks.forEach {
            it.persistConfiguration(ConfigDocument(smartInbox = SmartInboxJson(setup = true, brands = listOf(account.brand))))
        }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val settingsEntries = settings.findViewById<LinearLayout>(R.id.settings_entries)
        (0 until settingsEntries.childCount).map { settingsEntries.getChildAt(it) }
                .first { (it as? TextView)?.text == settings.getString(R.string.smart_inbox_settings_title) }.performClick()
        // The overview is built from the intent that the entry's click recorded, because
        // Robolectric only records the start.
        val overview = Robolectric.buildActivity(SmartInboxSettingsOverviewActivity::class.java,
                shadowOf(settings).nextStartedActivity).setup().get()
        assertTrue(Tracker.getTrackedPixels().contains("smartinbox.settings.overview"))
        // The account is the overview's first row.
        val entry = overview.findViewById<LinearLayout>(R.id.settings_entries).getChildAt(0) as TextView
        assertEquals("kim@example.com", entry.text.toString())

        entry.performClick()
        val setup = shadowOf(overview).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, setup.component!!.className)
        // Setup receives the account under "accountUuid", a different key from the "ACCOUNT_UUID"
        // that account settings use.
        assertEquals(account.uuid, setup.getStringExtra("accountUuid"))

        // Clearing the active network info makes the device look offline, so the same tap now
        // shows the offline toast.
        shadowOf(overview.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        entry.performClick()
        assertEquals(overview.getString(R.string.smart_inbox_settings_offline), ShadowToast.getTextOfLatestToast())
    }
}

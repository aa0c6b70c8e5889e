/*
 * Checks that the onboarding wizard lists the screens stored in the onboarding config sorted by
 * their order number, and that it shows a different set of three screens when opened with the
 * navigation-drawer campaign. The test stores the config through the same handler the app uses and
 * then reads each screen's text from the activity's layout. It also checks that every launch of
 * the activity, with or without a campaign, raises the config's shown count by one.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding

import android.widget.LinearLayout
import android.widget.TextView
import com.meltarix.portal.CocosOnboardingWizardConfigHandler
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingScreenJson
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * A new instance is created for each test method, so every test gets its own servers, and
     * stop() shuts them down afterwards.
     */
    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()

    @After
    fun stop() = servers.stop()

    private fun screens(campaign: String?): List<String> {
        // This relies on a default account already existing, so call it only after an account has
        // signed in; otherwise the !! throws.
        val account = component.preferences.defaultAccount!!
        val intent = OnboardingActivity.getIntent(component.mailApplication, account.uuid).putExtra(OnboardingActivity.EXTRA_CAMPAIGN, campaign)
        // setup() drives the activity through create, start and resume, so the screen list is
        // already filled when it is read here.
        val list = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get().findViewById<LinearLayout>(R.id.onboarding_screens)
        // Every child of the list must be a TextView; any other view type would fail the cast.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theWizardShowsTheDownloadedScreensInOrderOrTheDrawersOwnAndCountsEachShowing() {
        SignedInAccount.create(servers, "mia@example.com")
        // what the app's download hands on (CocosCommandProviderTest downloads it)
        CocosOnboardingWizardConfigHandler(component.onboardingWizardConfig).persistOnboardingWizardConfig(OnboardingWizardConfigDocument(listOf(
            OnboardingScreenJson("Parcels at a glance", "Track & Trace", true, false, true, "SI_TRACK_AND_TRACE", 1, "video"),
            OnboardingScreenJson("Sorted mail", "Smart Inbox", true, false, true, "SI_SMART_INBOX", 0, "video")), "spring"))

        // The order numbers (0 for Smart Inbox, 1 for Track & Trace) put the second stored screen
        // first. Each row shows the second text field, a newline, then the first.
        assertEquals(listOf("Smart Inbox\nSorted mail", "Track & Trace\nParcels at a glance"), screens(null))
        assertEquals(1, component.onboardingWizardConfig.getShownCount())
        // With the drawer campaign, three screens appear instead of the two that were stored.
        assertEquals(3, screens("onboarding_navdrawer").size)
        assertEquals(2, component.onboardingWizardConfig.getShownCount())
    }
}

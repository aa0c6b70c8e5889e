package com.meltarix.portal.ui.preferences

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.magazine.preferences.MagazineSettingsActivity
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.push.FirebasePushPreferences
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class MagazineSettingsTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    /**
     * Looks up the push switch by its key in the preference fragment; the !! fails the test if the
     * key is missing.
     */
    private fun pushSwitch(activity: MagazineSettingsActivity): SwitchPreference =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
            .findPreference("magazine_settings_push_enabled")!!

    /**
     * Polls for up to 10 000 ms in 20 ms steps, idling the main looper each round, then asserts.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun breakingNewsPushIsRegisteredAtTheNewsServiceAndOnlyOfferedWithPlayServices() {
        SignedInAccount.create(servers, "kai@example.com")
        // Before any Play services package is installed, the switch is not visible.
        assertFalse(pushSwitch(Robolectric.buildActivity(MagazineSettingsActivity::class.java).setup().get()).isVisible)

        // In this test, an enabled package with the Play services name is enough for the settings
        // to offer the switch.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        // A push token is stored before the activity is built. The switch then shows visible,
        // enabled and unchecked.
        FirebasePushPreferences().setPushToken("token-1")
        val activity = Robolectric.buildActivity(MagazineSettingsActivity::class.java).setup().get()
        val push = pushSwitch(activity)
        assertTrue(push.isVisible && push.isEnabled && !push.isChecked)

        // The tracked pixel marks the end of switching on. Only then are the checked state and the
        // server's newsEnabled flag read.
        push.performClick()
        await { Tracker.getTrackedPixels().contains("news.push.on") }
        assertTrue(push.isChecked)
        assertTrue(servers.mail.mailbox("kai@example.com").newsEnabled)

        // A second click reverses both: the off pixel is tracked, the switch is unchecked and
        // newsEnabled is false on the server.
        push.performClick()
        await { Tracker.getTrackedPixels().contains("news.push.off") }
        assertFalse(push.isChecked)
        assertFalse(servers.mail.mailbox("kai@example.com").newsEnabled)

        // about opens the about screen
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>("magazine_settings_about")!!.performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

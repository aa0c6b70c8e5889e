/*
 * Opens SettingsActivity with a module signed in through CloudTestModule and drives its preference
 * fragments. The first test seeds a file into the selected account's resource cache, reads its
 * size off the general screen and deletes it through the confirmation dialog. The second test taps
 * the version nine times on the about screen and checks that a new activity shows the debug entry.
 * Every wait runs the paused main looper by hand, because queued work only runs when the test
 * idles it.
 */
package com.meltarix.portal.android.onlinestorage.preferences

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutPreferenceFragment
import com.meltarix.portal.android.onlinestorage.preferences.general.ConfirmFilesCleanUpDialogFragment
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers
import java.io.File

/**
 * The module's settings as the host opens them (FileModule.getSettings): general, about.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Started for each test instance and stopped in stop() after each test.
     */
    private val servers = StandInServers.start(0)
    /**
     * Gives the tests a selected account whose id names the cache directory.
     */
    private val module = CloudTestModule(servers, "sam@example.com")

    @After
    fun stop() = servers.stop()

    /**
     * The !! makes a missing key fail the test at once with a NullPointerException.
     */
    private fun PreferenceFragmentCompat.click(key: String) = findPreference<Preference>(key)!!.performClick()

    @Test
    fun showsTheFilesKeptOnTheDeviceAndDeletesThemAfterConfirmation() {
        // mkdirs comes first because the account's cache directory may not exist yet in a fresh
        // test environment.
        val cached = File(FileUtils.getResourceCacheDirectory(module.manager.selectedAccountId).apply { mkdirs() }, "photo.jpg")
        // 2048 bytes, which the summary must show as 2.0 KB.
        cached.writeBytes(ByteArray(2048))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val general = activity.supportFragmentManager.findFragmentByTag(GeneralPreferenceFragment.TAG) as GeneralPreferenceFragment
        // The comma is replaced so the check passes whether the locale writes the decimal
        // separator as a comma or a dot.
        assertEquals("2.0 KB", general.findPreference<Preference>("used_local_space")!!.summary.toString().replace(',', '.'))

        general.click("used_local_space")
        // The click only queues the dialog's fragment transaction; idling runs it so the fragment
        // can be found.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = general.childFragmentManager.fragments.single { it is ConfirmFilesCleanUpDialogFragment } as DialogFragment
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        // Deletion is not assumed to finish on the click: this polls up to 50 times, 50 ms apart
        // (about 2.5 s), idling the looper each round.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!cached.exists()) break
            Thread.sleep(50)
        }
        assertFalse(cached.exists())
        // the PIN is set in the mail app's settings, not here
        assertEquals(null, general.findPreference<Preference>("pin_settings"))
    }

    @Test
    fun nineTapsOnTheVersionInTheAboutScreenTurnOnTheDebugSettings() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val general = activity.supportFragmentManager.findFragmentByTag(GeneralPreferenceFragment.TAG) as GeneralPreferenceFragment
        // Hidden before the version taps.
        assertFalse(general.findPreference<Preference>("debug_settings")!!.isVisible)

        // The about entry has no key, so it is found as the only top-level preference whose
        // fragment is AboutPreferenceFragment.
        val aboutEntry = (0 until general.preferenceScreen.preferenceCount).map { general.preferenceScreen.getPreference(it) }
            .single { it.fragment == AboutPreferenceFragment::class.java.name }
        aboutEntry.performClick()
        // Runs the transaction that shows the about fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val about = activity.supportFragmentManager.fragments.single { it is AboutPreferenceFragment } as AboutPreferenceFragment
        assertEquals("Cloud 5.2.1", about.findPreference<Preference>("build_version")!!.summary)
        // Exactly nine clicks on the version entry.
        repeat(9) { about.click("build_version") }

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // A new activity instance still shows the entry, so the unlock outlives the activity that
        // received the taps.
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val debug = (reopened.supportFragmentManager.findFragmentByTag(GeneralPreferenceFragment.TAG) as GeneralPreferenceFragment)
            .findPreference<Preference>("debug_settings")!!
        assertTrue(debug.isVisible)
    }
}

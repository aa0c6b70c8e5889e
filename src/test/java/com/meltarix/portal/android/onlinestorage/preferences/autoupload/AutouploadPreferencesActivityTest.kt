/*
 * Opens AutouploadPreferencesActivity for a signed-in module and drives the auto-upload switch.
 * With READ_EXTERNAL_STORAGE granted, turning the switch on enables auto-upload in the application
 * component's manager. It also binds auto-backup to the selected account and lets the connection
 * choice reveal the cellular switches. Without the permission, the switch stays off and the
 * activity asks for it.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload

import android.Manifest
import android.os.Looper
import androidx.preference.DropDownPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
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

/**
 * The auto-upload settings as the cloud settings open them.
 */
@RunWith(RobolectricTestRunner::class)
class AutouploadPreferencesActivityTest {

    private val servers = StandInServers.start(0)
    private val module = CloudTestModule(servers, "sam@example.com")

    @After
    fun stop() = servers.stop()

    /**
     * Idles once after setup so the fragment's pending work has run before its preferences are
     * read.
     */
    private fun openSettings(): AutouploadPreferenceFragment {
        val activity = Robolectric.buildActivity(AutouploadPreferencesActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(AutouploadPreferenceFragment.TAG) as AutouploadPreferenceFragment
    }

    @Test
    fun theSwitchTurnsAutoBackupOnForTheAccountAndTheNetworkChoiceShowsTheCellularSwitches() {
        // Granted before the screen opens, so the switch can turn on.
        shadowOf(module.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val settings = openSettings()
        val enabled = settings.findPreference<SwitchPreference>("autoupload_enabled")!!
        assertFalse(enabled.isChecked)
        // The condition category stays hidden while auto-upload is off.
        assertFalse(settings.findPreference<Preference>("autoupload_condition_category")!!.isVisible)

        enabled.performClick()
        // Runs any work the switch's change posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComponentProvider.getApplicationComponent().autoUploadManager.isAutoUploadEnabled)
        // Turning the switch on makes the selected account the auto-backup account.
        assertEquals(module.manager.selectedAccountId, module.manager.autobackupAccountId)
        assertTrue(enabled.isChecked)
        assertEquals("sam@example.com", settings.findPreference<Preference>("autoupload_account_account")!!.summary)
        val photos = settings.findPreference<SwitchPreference>("autoupload_photo_cellular")!!
        assertFalse(photos.isVisible)
        // callChangeListener only runs the preference's change listener with the new value; the
        // test checks the visibility the listener sets.
        settings.findPreference<DropDownPreference>("autoupload_connection_selection")!!.callChangeListener("wifi_and_mobile")
        // The photo cellular switch appears only once mobile data is allowed.
        assertTrue(photos.isVisible)
    }

    @Test
    fun withoutTheStoragePermissionTheSwitchStaysOffAndThePermissionIsAsked() {
        // No permission is granted in this test.
        val settings = openSettings()
        settings.findPreference<SwitchPreference>("autoupload_enabled")!!.performClick()

        assertFalse(ComponentProvider.getApplicationComponent().autoUploadManager.isAutoUploadEnabled)
        assertFalse(settings.findPreference<SwitchPreference>("autoupload_enabled")!!.isChecked)
        // single() also requires that exactly one permission was asked for.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
            shadowOf(settings.requireActivity()).lastRequestedPermission.requestedPermissions.single())
    }
}

/*
 * Builds the tracking plugin through its generated factory and checks the data it hands to
 * tracking. With no account it returns no tracking info. Once an account exists, it returns the
 * default account's brand and profile, along with the app's version and opt-out state. A second
 * test covers the fixed mappings: folder types and tabs to pixel labels and sections, and
 * attachment sizes to size clusters.
 */
package com.meltarix.portal.tracking

import android.content.Context
import com.meltarix.portal.android.mail.tracking.data.IOLSessionType
import com.meltarix.portal.android.mail.tracking.data.TrackingBrand
import com.meltarix.portal.android.mail.tracking.helper.AttachmentTrackerHelper
import com.meltarix.portal.helper.VersionCodeProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.ModuleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingModulePluginTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val context = component.mailApplication
    /**
     * The plugin is built directly from the application component's parts, without going through
     * injection.
     */
    private val plugin = TrackingModulePlugin_Factory.newInstance(context, component.preferences,
        VersionCodeProvider(context), context, IndexPixelParameters(), false)

    @Test
    fun theTrackingModuleGetsTheDefaultAccountAndTheApp() {
        // No account exists yet, so there is no tracking info.
        assertNull(plugin.getTrackingInfo())
        val account = component.preferences.newAccount("anna@example.at", 5)
        // The profile is read from a per-account preferences file, named "mobsi." followed by the
        // account's uuid.
        context.getSharedPreferences("mobsi." + account.uuid, Context.MODE_PRIVATE).edit()
            .putString("addressCountryIso", "at").putString("gender", "m").apply()

        val info = plugin.getTrackingInfo(42L)!!
        assertEquals(TrackingBrand("gmx", "net"), info.brand)
        assertEquals("m", info.mobsiProfile.genderShort)
        // Only country and gender were stored; the missing age reads as -1.
        assertEquals(-1, info.mobsiProfile.age)
        // The label combines the account count with the brand as name.suffix and two flags.
        assertEquals("accounts=1&brand=gmx.net&push=0&tgp=1", plugin.constructIndexPixelParametersLabel(info))

        val app = plugin.getAppInfo()
        assertTrue(app.hasAccounts)
        assertEquals(616004, app.versionCode)
        assertEquals("6.16.4-616004", app.versionNameAndCode)
        assertFalse(app.isOptedOut)
        assertEquals(IOLSessionType.OEWA, app.iolSessionType)

        // the user limits ad tracking: the advertising id reads as opted out
        context.getSharedPreferences("stand_in_advertising_id", Context.MODE_PRIVATE).edit().putBoolean("limitAdTracking", true).apply()
        assertTrue(plugin.getAppInfo().isOptedOut)
    }

    @Test
    fun labelsNameFoldersTabsAndAttachmentSizes() {
        // Folder type 0 is labeled centralinbox and type 8 archive; the given parameters come
        // first and the folder label is appended with &.
        assertEquals("p=1&foldername=centralinbox", plugin.enrichTrustedMailTrackingParameters(0, -100, "p=1"))
        assertEquals("p=1&foldername=archive", plugin.enrichTrustedMailTrackingParameters(8, 3, "p=1"))
        // An unmapped folder type, 42 here, falls back to customfolder.
        assertEquals("customfolder", MailTrackerHelper.folderTypeToPixelLabel(42, 3))
        assertEquals(MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_FILE, MailTrackerHelper().getSectionByTabName(ModuleType.ONLINE_STORAGE))
        assertEquals("mail.inbox", MailTrackerHelper.createTrackerSectionFromFormat("mail.%s", "inbox").name)

        // The expected clusters for three sizes: 3 MiB maps to 2, 1000 bytes to 0, and 30,000 MiB
        // to 20000.
        assertEquals("attachmentsize=2", AttachmentTrackerHelper.clusterAttachmentSize(3L * 1024 * 1024))
        assertEquals("attachmentsize=0", AttachmentTrackerHelper.clusterAttachmentSize(1000))
        assertEquals("attachmentsize=20000", AttachmentTrackerHelper.clusterAttachmentSize(30_000L * 1024 * 1024))
    }
}

/*
 * Checks when the rating dialog on HostActivity becomes due after a config download, and what each
 * of its three buttons starts and records. Persisting a ConfigDocument through a
 * CocosConfigHandler does what the download does; building a new HostActivity then shows the
 * dialog if it is due. After each press, RatingDialogStorage is read to see which timestamp the
 * button stored. The steps must run in this order, because whether a document makes the dialog due
 * depends on the previous document and the previous button.
 */
package com.meltarix.portal.ui.rating

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.android.rating.backend.RatingDialogStorage
import com.meltarix.portal.cocosconfig.CocosConfigHandler
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.PermissionPlayOutJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val storage = RatingDialogStorage(component.mailApplication)
    // what the app's config download does with a new document
    private val download = CocosConfigHandler(ArrayList(component.configBlocks))

    private fun host(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    /**
     * Clicks a button of the most recent dialog and idles the main looper, so the click handler
     * runs before the assertions.
     */
    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachNewConfigMakesTheDialogDueOnceAndItsButtonsAreRecorded() {
        download.persistCocosConfig(ConfigDocument())
        var host = host()
        val shown = ShadowDialog.getLatestDialog()
        // A stored show date above zero means the dialog recorded that it was shown.
        assertTrue(shown.isShowing && storage.lastDialogShownDate > 0)
        press(DialogInterface.BUTTON_POSITIVE)
        // The positive button opens the store page for the host's own package name.
        assertEquals("market://details?id=" + host.packageName, shadowOf(host).nextStartedActivity.dataString)
        assertTrue(storage.lastPositiveButtonClickDate > 0)

        // the same document again: not due
        download.persistCocosConfig(ConfigDocument())
        host()
        // No new dialog was shown: the latest one is still the instance from the first host.
        assertSame(shown, ShadowDialog.getLatestDialog())

        // A document with permissionPlayOut set differs from the last one, which makes the dialog
        // due again.
        val changed = ConfigDocument(permissionPlayOut = PermissionPlayOutJson(isEnabled = true, checkInterval = 1))
        download.persistCocosConfig(changed)
        host = host()
        // The neutral button starts a feedback mail to feedback_email_address and stores the
        // negative-click date.
        press(DialogInterface.BUTTON_NEUTRAL)
        val feedback = shadowOf(host).nextStartedActivity
        assertEquals(host.getString(R.string.feedback_email_address), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(storage.lastNegativeButtonClickDate > 0)

        // after "feedback" the same document makes it due again
        download.persistCocosConfig(changed)
        host = host()
        // The negative button starts nothing and only records the dismiss date.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(storage.lastDismissClickedDate > 0)
    }
}

/*
 * Checks two debug settings: the switch for the new draft sync and the extended feedback mail.
 * Flipping the switch must turn on FeatureEnum.NEW_DRAFT_SYNC in the feature manager. For the
 * feedback, a line is logged through a LumberYard tree and the feedback preference's dialog is
 * answered. The test then waits for the started feedback intent and reads its log attachment back
 * through the content resolver.
 */
package com.meltarix.portal.ui.preferences

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R
import io.jaldenia.debugdrawer.timber.data.LumberYard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class DebugSettingsTest {

    private val component = ComponentProvider.getApplicationComponent()

    @Test
    fun theDebugSettingsTurnTheNewDraftSyncOnAndSendTheLogWithTheFeedback() {
        val activity = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat
        val newDraftSync = screen.findPreference<SwitchPreference>(DebugSettingsFragment.NEW_DRAFT_SYNC)!!
        assertTrue(newDraftSync.isEnabled)
        // The feature starts off, and one click on the switch turns it on.
        assertFalse(component.featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC))
        newDraftSync.performClick()
        assertTrue(component.featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC))

        val lumberYard = LumberYard.getInstance(activity)
        val tree = lumberYard.tree()
        // The tree is planted only around the one log call. The line stays in the lumber yard
        // after uproot, and the feedback log must contain it.
        Timber.plant(tree)
        Timber.i("before the feedback")
        Timber.uproot(tree)
        screen.findPreference<androidx.preference.Preference>(DebugSettingsFragment.EXTENDED_FEEDBACK_MAIL_PREF)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the first list entry, then confirms with the positive button.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The feedback activity starts later, not during the click. The loop only peeks, for up to
        // 5 000 ms, so the intent is still queued for nextStartedActivity.
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val feedback = shadowOf(activity).nextStartedActivity
        assertTrue(feedback.getBooleanExtra("is_extended_feedback", false))
        val attachments = feedback.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Exactly one attachment is expected, the log's content URI, and reading it must return
        // the line logged above.
        assertEquals(listOf(Uri.parse("content://de.web.mobile.android.mail.inlineattachment/log")), attachments)
        val log = activity.contentResolver.openInputStream(attachments[0])!!.bufferedReader().readText()
        assertTrue(log, log.contains("before the feedback"))
    }
}

/*
 * Tests the settings overview: its account list, which follows accounts as they are added; the
 * feedback mail and what it includes; and the ad-free entry, which appears only when the config
 * offers it, through to a purchase attempt that ends unpaid. The list and the feedback intent
 * arrive asynchronously, so waitFor idles the main looper until they do. entry finds an overview
 * row by its visible text, so the tests do not depend on where optional rows sit. Each test gets
 * its own servers, which are stopped afterwards.
 */
package com.meltarix.portal.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.cocosconfig.network.AdFreeIAPJson
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.compose.MailFeedbackBuilder
import com.meltarix.portal.ui.iapPurchase.IAPPurchaseActivity
import com.meltarix.portal.ui.preferences.AccountSettingsActivity
import de.web.mobile.android.mail.R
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

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()

    @After
    fun stop() = servers.stop()

    /**
     * Idles the main looper until the condition holds; the view model loads on a background dispatcher.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Returns the first child that is a TextView showing the given string; first throws
     * NoSuchElementException when no row matches.
     */
    private fun entry(entries: LinearLayout, text: Int) = (0 until entries.childCount).map { entries.getChildAt(it) }
            .first { it is TextView && it.text == entries.context.getString(text) }

    @Test
    fun theSettingsListTheAccountsAsTheyChangeAndSendTheFeedbackMail() {
        val account = SignedInAccount.create(servers, "erin@example.com")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val entries = settings.findViewById<LinearLayout>(R.id.settings_entries)
        // The account list is the first child of settings_entries.
        val accounts = entries.getChildAt(0) as RecyclerView
        // erin is the only signed-in account here, so the adapter settles at one item.
        waitFor { accounts.adapter!!.itemCount == 1 }
        // Without measure and layout the RecyclerView creates no child views under Robolectric,
        // and getChildAt(0) would be null.
        accounts.measure(0, 0)
        accounts.layout(0, 0, 1000, 1000)
        assertEquals("erin@example.com", (accounts.getChildAt(0) as TextView).text.toString())
        // Tapping the row opens AccountSettingsActivity with the account's uuid under
        // "ACCOUNT_UUID".
        accounts.getChildAt(0).performClick()
        val accountSettings = shadowOf(settings).nextStartedActivity
        assertEquals(AccountSettingsActivity::class.java.name, accountSettings.component!!.className)
        assertEquals(account.uuid, accountSettings.getStringExtra("ACCOUNT_UUID"))

        // a new account shows without leaving the screen
        SignedInAccount.create(servers, "finn@example.com")
        // The count reaching two shows that the list picked up the new account without the screen
        // being rebuilt.
        waitFor { accounts.adapter!!.itemCount == 2 }

        entry(entries, R.string.settings_feedback_title).performClick()
        // The feedback intent starts asynchronously, so peekNextStartedActivity is polled without
        // consuming it; nextStartedActivity then takes the intent.
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        val feedback = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, feedback.action)
        assertEquals(settings.getString(R.string.feedback_email_address), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val text = feedback.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body lists the account as its address followed by a brace block that starts with a
        // type line, plus a "Cocos Bucket: " line; the text is passed as the failure message, so a
        // mismatch shows what was built.
        assertTrue(text, text.contains("erin@example.com {\ntype: R;\n") && text.contains("Cocos Bucket: "))
        // The body also names the quiet_time setting, followed by ": ".
        assertTrue(text.contains(settings.getString(R.string.quiet_time) + ": "))
    }

    @Test
    fun theFeedbackLeavesTheAccountsAndSettingsOutWhenTheUserSaysSo() {
        SignedInAccount.create(servers, "gus@example.com")
        // commit writes synchronously, so the builder on the next line already sees
        // feedback_settings as false.
        component.mailApplication.getSharedPreferences("GeneralPreferencePreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("feedback_settings", false).commit()
        // MailFeedbackBuilder builds the text without any screen; with the flag off, the account's
        // address is left out while the version history and draft sync lines remain.
        val text = MailFeedbackBuilder().feedbackText
        assertFalse(text.contains("gus@example.com"))
        assertTrue(text.contains("Version History: ") && text.contains("New draft sync: "))
    }

    @Test
    fun theAdFreeEntryShowsWhereTheConfigOffersItAndThePurchaseComesBackUnpaid() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val entries = settings.findViewById<LinearLayout>(R.id.settings_entries)
        // Before any config offers it, no row carries the ad-free title.
        assertFalse((0 until entries.childCount).any { (entries.getChildAt(it) as? TextView)?.text == settings.getString(R.string.settings_adfree_title) })

        // The document is persisted into every config block, and the check uses a new
        // SettingsActivity built after that.
        component.configBlocks.forEach { it.persistConfiguration(ConfigDocument(adFreeIAP = AdFreeIAPJson(enabled = true))) }
        val offering = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        entry(offering.findViewById(R.id.settings_entries), R.string.settings_adfree_title).performClick()
        val purchaseIntent = shadowOf(offering).nextStartedActivity
        assertEquals(IAPPurchaseActivity::class.java.name, purchaseIntent.component!!.className)

        // The campaign extra is added to the intent so the result can be checked for it below.
        val purchase = Robolectric.buildActivity(IAPPurchaseActivity::class.java, purchaseIntent.putExtra("iap_campaign", "settings")).setup().get()
        purchase.findViewById<TextView>(R.id.iap_purchase).performClick()
        // Pressing purchase here ends in the failure text, and the activity returns
        // RESULT_CANCELED.
        assertEquals(purchase.getString(R.string.iap_purchase_failed), purchase.findViewById<TextView>(R.id.iap_status).text.toString())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).resultCode)
        // With true as the default, only an explicit false passes, so a missing extra would also
        // fail.
        assertFalse(shadowOf(purchase).resultIntent.getBooleanExtra("iap_success", true))
        // The campaign given on entry comes back in the result intent.
        assertEquals("settings", shadowOf(purchase).resultIntent.getStringExtra("iap_campaign"))
        // Both the screen being shown and the purchase click are tracked.
        assertTrue(Tracker.getTrackedPixels().containsAll(listOf("iap.purchase.shown", "iap.purchase.clicked")))
    }
}

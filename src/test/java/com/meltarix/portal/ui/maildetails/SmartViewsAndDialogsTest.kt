/*
 * Robolectric tests for pieces of the mail detail screen hosted outside a mail: how
 * SmartInboxViewFragmentFactory picks a Smart View, the newsletter header and teaser fragments,
 * and the folder name dialog. configure persists a Smart Inbox config into every config block,
 * always scoped to the given account's brand. Fragments are placed into a real HostActivity's
 * module container with commitNow so their views exist at once. The folder dialog runs in a
 * minimal AppCompat host that records its callbacks as strings.
 */
package com.meltarix.portal.ui.maildetails

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.SmartInboxJson
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.smartinbox.energy.EnergySmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.trackandtrace.ui.TnTSmartViewFragment
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem
import com.meltarix.portal.ui.maildetails.viewitem.SmartInboxMailType
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class SmartViewsAndDialogsTest {

    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()

    @After
    fun stop() = servers.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun configure(account: Account, smartInbox: SmartInboxJson) =
        component.configBlocks.forEach { it.persistConfiguration(ConfigDocument(smartInbox = smartInbox.copy(brands = listOf(account.brand)))) }

    private fun show(host: AppCompatActivity, fragment: Fragment): Fragment {
        // commitNow runs the transaction synchronously, so the returned fragment already has its
        // view.
        host.supportFragmentManager.beginTransaction().replace(R.id.module_container, fragment).commitNow()
        return fragment
    }

    @Test
    fun theSmartViewIsChosenByTheMailsTypeAndTheFeaturesOfItsAccount() {
        val account = SignedInAccount.create(servers, "hans@example.com")
        val factory = SmartInboxViewFragmentFactory(component.featureManager)
        val newsletter = MailViewItem(account.id, "n1", SmartInboxMailType.NEWSLETTER, "http://127.0.0.1/unsubscribe")

        configure(account, SmartInboxJson())
        // With no Smart Inbox flags, no fragment is produced even with the third argument true.
        assertNull(factory.getSmartViewFragment(newsletter, true, true))
        configure(account, SmartInboxJson(newsletterSmartViewTeaser = true))
        // The teaser flag alone yields nothing unless the third argument is true.
        assertNull(factory.getSmartViewFragment(newsletter, true))
        assertTrue(factory.getSmartViewFragment(newsletter, true, true) is NewsletterTeaserSmartViewFragment)
        configure(account, SmartInboxJson(newsletterSmartView = true, newsletterSmartViewTeaser = true, tntSmartView = true, energySmartView = true))
        // When the full newsletter flag is on, it wins over the teaser for the same call.
        assertTrue(factory.getSmartViewFragment(newsletter, true, true) is NewsletterSmartViewFragment)
        assertTrue(factory.getSmartViewFragment(MailViewItem(account.id, "t1", SmartInboxMailType.TNT), true) is TnTSmartViewFragment)
        // An energy mail needs an energy provider class to get its fragment.
        assertTrue(factory.getSmartViewFragment(MailViewItem(account.id, "e1", SmartInboxMailType.ENERGY, energyProviderClass = "power"), true) is EnergySmartViewFragment)
    }

    @Test
    fun theNewsletterHeaderUnsubscribesAfterConsentAndTheTeaserOpensTheWizard() {
        val account = SignedInAccount.create(servers, "ines@example.com")
        configure(account, SmartInboxJson(newsletterSmartView = true))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        val view = show(host, NewsletterSmartViewFragment.newInstance(account.id, "http://127.0.0.1/unsubscribe?id=7")) as NewsletterSmartViewFragment
        // the pixels are kept process-wide, so other tests' views count too
        val shown = { Tracker.getTrackedPixels().count { it.startsWith("smart.service.shown?smartcategory=newsletter&smartdisplaytype=category_link") } }
        val before = shown()
        view.pageSelected()
        view.pageSelected()
        // Two page selections add one pixel, so the shown event is recorded once per fragment.
        assertEquals(before + 1, shown())
        val link = view.requireView().findViewById<TextView>(R.id.rightTextView)
        assertEquals(host.getString(R.string.mail_view_unsubscribe_dialog_title), link.text.toString())
        link.performClick()
        idle()
        val consent = view.childFragmentManager.findFragmentByTag(UnsubscribeConsentDialogFragment.TAG) as DialogFragment
        (consent.dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        val unsubscribe = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, unsubscribe.action)
        assertEquals("http://127.0.0.1/unsubscribe?id=7", unsubscribe.dataString)
        // Both the dialog's display and the unsubscribe choice leave a pixel.
        assertTrue(Tracker.getTrackedPixels().containsAll(listOf("mailview.unsubscribe.dialog.view", "mailview.unsubscribe.dialog.unsubscribe")))

        // without an unsubscribe address the header has no link
        val plain = show(host, NewsletterSmartViewFragment.newInstance(account.id, null))
        // With a null unsubscribe address the link is GONE rather than shown disabled.
        assertEquals(View.GONE, plain.requireView().findViewById<View>(R.id.rightTextView).visibility)

        val teaser = show(host, NewsletterTeaserSmartViewFragment.newInstance(account.id))
        teaser.requireView().findViewById<View>(R.id.labelTextView).performClick()
        val wizard = shadowOf(host).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, wizard.component!!.className)
        // The wizard is started for this account and carries the teaser's campaign name.
        assertEquals(account.uuid, wizard.getStringExtra("accountUuid"))
        assertEquals("newsletter_teaser", wizard.getStringExtra("info.layer.pcl.campaign"))
    }

    /**
     * A host that implements the dialog's callback so the test can read each create or rename call
     * from calls.
     */
    class FolderNameHost : AppCompatActivity(), EditFolderNameFragment.EditFolderNameCallback {
        val calls = mutableListOf<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate because AppCompat dialogs need an AppCompat
            // theme when they are inflated.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun createFolder(name: String) {
            calls += "create $name"
        }

        override fun renameFolder(folderid: Long, name: String) {
            calls += "rename $folderid $name"
        }
    }

    private fun nameDialog(host: FolderNameHost, fragment: EditFolderNameFragment): AlertDialog {
        // show commits a posted transaction, so idle runs before the dialog is read.
        fragment.show(host.supportFragmentManager, EditFolderNameFragment.TAG)
        idle()
        return fragment.dialog as AlertDialog
    }

    private fun input(dialog: AlertDialog): EditText {
        // Searches the view tree depth first and returns the first EditText found, or null if
        // there is none.
        fun find(view: View): EditText? = view as? EditText
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun theFolderNameDialogPreloadsRenamesAndCreatesWithinTheBrandsRules() {
        val account = SignedInAccount.create(servers, "jan@example.com")
        val inbox = FolderHelper.getDefaultFolderId(account.id)
        val host = Robolectric.buildActivity(FolderNameHost::class.java).setup().get()

        val rename = nameDialog(host, EditFolderNameFragment.newInstance("gmxde", "Rename", 0, inbox))
        val name = input(rename)
        // Renaming preloads the folder's current name from the folder provider.
        assertEquals(FolderProviderClient(host).getMailFolder(inbox)!!.name, name.text.toString())
        name.setText("  Archive 2026  ")
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        // Surrounding spaces are trimmed before the rename callback receives the name together
        // with the folder ID.
        assertEquals("rename $inbox Archive 2026", host.calls.last())

        // a new folder: the brand's pattern drops what it does not allow, its length caps the name
        val create = nameDialog(host, EditFolderNameFragment.newInstance("gmxde", "New folder", 0, 0))
        val newName = input(create)
        assertEquals("", newName.text.toString())
        newName.setText("x".repeat(80))
        // The input filter caps the typed 80 characters at 60.
        assertEquals(60, newName.text.length)
        create.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        // The create callback receives the capped 60-character name.
        assertEquals("create " + "x".repeat(60), host.calls.last())
    }
}

package com.meltarix.portal.ui.maildetails

import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.view.dialogs.EnterPasswordDialogFragment
import com.meltarix.portal.android.onlinestorage.modules.CloudTabTest
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.cocosconfig.network.SmartInboxJson
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.evernotejob.MailSyncJob
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment
import com.meltarix.portal.ui.compose.MailComposeActivity
import com.meltarix.portal.ui.dialog.AskForAttachmentDownloadDialogFragment
import com.meltarix.portal.trackandtrace.views.ShipmentView
import com.meltarix.portal.trackandtrace.views.ShipmentViewsTest
import com.meltarix.portal.ui.pgp.DecryptMailCommandTest
import de.web.mobile.android.mail.R
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.openpgp.PGPPublicKeyRing
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.servers.StandInServers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MailViewTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own servers, and stop()
     * shuts them down afterwards.
     */
    private val servers = StandInServers.start(0)
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = servers.stop()

    /**
     * Polls for at most 200 rounds. Each round advances the main looper's clock by 50 ms and, if
     * the condition still fails, sleeps 50 ms of real time, so a condition gets about 10 s of
     * both. The final assertTrue fails the test if the condition never held.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 200) {
            // Picasso hands its logos over on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) break
            // idleFor only runs main-looper work, so the real sleep is what lets background
            // network and database threads make progress.
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /** Syncs, then taps the mail of the subject in the host's mail list; the mail view it opens. */
    private fun open(subject: String): MailViewActivity {
        // The seeded mail has to reach the local database that the host's list reads; the await
        // below still polls because rows can arrive after the list is built.
        MailSyncJob().syncAccounts()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val list = host.findViewById<ListView>(R.id.list)
        // the rows below the inbox's ad header
        val rows = { list.headerViewsCount until list.adapter.count }
        // rows is a lambda so the range is recomputed as the adapter fills. For example, one
        // header and three mails give positions 1 until 4.
        await { rows().any { subjectAt(list, it) == subject } }
        val position = rows().first { subjectAt(list, it) == subject }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        // Earlier started activities are drained from the queue until the mail view's intent
        // appears. If none matches, the sequence ends on null and first throws
        // NoSuchElementException.
        val intent = generateSequence { shadowOf(host).nextStartedActivity }.first { it.component?.className == MailViewActivity::class.java.name }
        return Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get()
    }

    /** Signs the user in with the published config's Smart Inbox part for the user's brand. */
    private fun signInWithSmartView(user: String, smartInbox: (Int) -> SmartInboxJson) {
        val account = SignedInAccount.create(servers, user)
        // The config is persisted into every config block, with the brand taken from the created
        // account, so the Smart Inbox part applies to this user.
        ComponentProvider.getApplicationComponent().configBlocks.forEach {
            it.persistConfiguration(ConfigDocument(smartInbox = smartInbox(account.brand)))
        }
    }

    /**
     * Adapter items are cursors already positioned on the row, so the subject is read straight
     * from the column.
     */
    private fun subjectAt(list: ListView, position: Int) = (list.adapter.getItem(position) as Cursor).run { getString(getColumnIndex("subject")) }

    /**
     * The !! fails the test when the container is empty; after an attachment tap the container
     * holds the preview fragment instead of the mail view.
     */
    private fun mailView(view: MailViewActivity) = view.supportFragmentManager.findFragmentById(R.id.mail_view_container)!!

    private fun text(view: MailViewActivity, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun positive(dialog: Dialog?) = (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()

    private fun reply(view: MailViewActivity): MailComposeActivity {
        view.findViewById<View>(R.id.mail_view_reply).performClick()
        // The compose screen is built from the intent the reply tap started, and idling runs its
        // posted setup so the quoted body is filled in.
        return Robolectric.buildActivity(MailComposeActivity::class.java, shadowOf(view).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Taps reply while the mail's body is not on the device (as while the mail view's download
     * runs), then lets the download store it.
     */
    private fun replyBeforeTheBody(view: MailViewActivity): MailComposeActivity {
        val mailId = mailView(view).requireArguments().getLong("mail_id")
        val client = MailProviderClient(context)
        // First waits for the mail view's own download to store a body, so clearing it next is not
        // undone by that same download.
        await { client.getMail(mailId, arrayOf("body"))!!.use { it.moveToFirst() && !it.isNull(0) } }
        // Nulling both body and pgpType makes the mail look undownloaded, as it would while the
        // view's download is still running.
        client.updateMail(mailId, ContentValues().apply { putNull("body"); putNull("pgpType") })
        val compose = reply(view)
        // With no body yet, compose quotes nothing and has nothing to decrypt, so no password is
        // asked at this point.
        assertEquals("", compose.findViewById<TextView>(R.id.compose_quoted_body).text.toString())
        assertNull(compose.messageComposeFragment.childFragmentManager.findFragmentByTag(EnterPasswordDialogFragment.TAG))
        // The body download runs on the test thread through blockingFirst. The idle then delivers
        // the stored body to the open compose screen, which quotes it or, for PGP, asks for the
        // password.
        CommandFactory().createBodyDownloadCommand(mailId)!!.blockingFirst()
        shadowOf(Looper.getMainLooper()).idle()
        return compose
    }

    @Test
    fun aNewsletterShowsItsSmartViewWhichUnsubscribesAfterConsent() {
        // The newsletter Smart View flag for the account's brand, the @NEWSLETTER tag and a
        // List-Unsubscribe header together give the mail a newsletter header with an unsubscribe
        // link.
        signInWithSmartView("nina@brand1.example") { brand -> SmartInboxJson(newsletterSmartView = true, brands = listOf(brand)) }
        servers.mail.mailbox("nina@brand1.example").addMail(1, "n1", "News <news@shop.example>", "Weekly news", 1000, "Offers of the week")
            .tag("@NEWSLETTER").withHeader("List-Unsubscribe", "<http://127.0.0.1/unsubscribe?id=7>")

        val view = open("Weekly news")
        assertEquals("News <news@shop.example>", text(view, R.id.mail_view_from))
        // The body arrives by its own download after the view opens, hence the poll.
        await { text(view, R.id.mail_view_body) == "Offers of the week" }
        val newsletter = mailView(view).childFragmentManager.findFragmentById(R.id.mail_view_smart_view) as NewsletterSmartViewFragment
        val link = newsletter.requireView().findViewById<TextView>(R.id.rightTextView)
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The consent dialog is shown through a fragment transaction, so it only exists after the
        // preceding idle; the browser intent starts only once consent is given.
        positive((newsletter.childFragmentManager.findFragmentByTag(UnsubscribeConsentDialogFragment.TAG) as DialogFragment).dialog)
        shadowOf(Looper.getMainLooper()).idle()
        val unsubscribe = shadowOf(view).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, unsubscribe.action)
        assertEquals("http://127.0.0.1/unsubscribe?id=7", unsubscribe.dataString)
    }

    @Test
    fun aMailsTwoParcelsShowEachWithItsDescriptionStatusLogoAndTrackingPage() {
        signInWithSmartView("paul@brand1.example") { brand -> SmartInboxJson(tntSmartView = true, brands = listOf(brand)) }
        servers.mail.mailbox("paul@brand1.example").addMail(1, "t1", "shop@brand1.example", "Your parcel", 1000, "on its way").tag("@SHOPPING")
        // Both orders point at the same mail, so one mail carries two shipments. This order's
        // later event has no page of its own, so its link falls back to the shipment's tracking
        // address, and its status text comes from that later event.
        servers.trackAndTrace.addOrder("paul@brand1.example", "o1", "Shop", "A mug", 500, 900, "t1", "s1", "https://carrier.example/s1",
            "2026-12-01T10:00", "PICKED_UP", "Berlin", "Picked up", null, "2026-12-02T09:00", "IN_DELIVERY", "Munich", "Out for delivery", null)
        // This shipment's only event has its own page, which the link prefers over the shipment's
        // address.
        servers.trackAndTrace.addOrder("paul@brand1.example", "o2", "Shop", "A plate", 500, 900, "t1", "s2", "https://carrier.example/s2",
            "2026-12-01T11:00", "PICKED_UP", "Berlin", "Picked up", "https://carrier.example/s2/events/1")
        ShipmentViewsTest.loadLogosFrom(servers, context)

        val view = open("Your parcel")
        // the smart view comes after the body's download
        val shipments = { view.findViewById<LinearLayout?>(R.id.tnt_shipments) }
        await { shipments()?.childCount == 2 }
        // Rows are keyed by description, so the check does not depend on the order in which the
        // shipments are laid out.
        val rows = (0 until 2).map { shipments()!!.getChildAt(it) as ShipmentView }
            .associateBy { it.findViewById<TextView>(R.id.shipment_description).text.toString() }
        assertEquals(setOf("A mug", "A plate"), rows.keys)
        val shipment = rows.getValue("A mug")
        assertEquals("Out for delivery", shipment.findViewById<TextView>(R.id.status_view_status).text.toString())
        assertEquals(View.VISIBLE, shipment.findViewById<View>(R.id.status_view).visibility)
        // The carrier logo loads asynchronously through Picasso, which await drives by advancing
        // the main looper.
        await { shipment.findViewById<ImageView>(R.id.carrier_logo).drawable != null }
        shipment.findViewById<View>(R.id.carrier_link).performClick()
        assertEquals("https://carrier.example/s1", shadowOf(view).nextStartedActivity.dataString)
        // the newest event's page where it has one
        rows.getValue("A plate").findViewById<View>(R.id.carrier_link).performClick()
        assertEquals("https://carrier.example/s2/events/1", shadowOf(view).nextStartedActivity.dataString)
    }

    @Test
    fun aMailsTwoAttachmentsAreListedDownloadedPreviewedAndSaved() {
        SignedInAccount.create(servers, "tom@brand1.example")
        servers.mail.mailbox("tom@brand1.example").addMail(1, "a1", "ann@brand1.example", "Files", 1000, "two files")
            .attach("cat.png", "image/png", byteArrayOf(1, 2, 3)).attach("notes.txt", "text/plain", "hello".toByteArray())

        val view = open("Files")
        val rows = view.findViewById<LinearLayout>(R.id.mail_view_attachments)
        // Each attachment row's text starts with the file name followed by a space, so the first
        // word is the name.
        assertEquals(listOf("cat.png", "notes.txt"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.split(" ")[0] })
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the download prompt fetches both attachments into the cache's attachments
        // directory, which is counted below.
        positive((mailView(view).childFragmentManager.findFragmentByTag(AskForAttachmentDownloadDialogFragment.TAG) as DialogFragment).dialog)
        await { File(context.cacheDir, "attachments").walk().count { it.isFile } == 2 }

        // Tapping a downloaded attachment swaps a preview fragment into the mail view container;
        // popping the back stack brings the mail view back for the next steps.
        view.findViewById<LinearLayout>(R.id.mail_view_attachments).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mailView(view) is AttachmentPreviewFragment)
        view.supportFragmentManager.popBackStackImmediate()

        view.findViewById<LinearLayout>(R.id.mail_view_attachments).getChildAt(1).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(getChildAt(0), 0, 0) }
        await { ShadowToast.getTextOfLatestToast() == "Saved to notes.txt" }
        @Suppress("DEPRECATION")
        assertEquals("hello", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt").readText())

        // both to the cloud, where the cloud tab lists them side by side
        for (i in 0..1) {
            view.findViewById<LinearLayout>(R.id.mail_view_attachments).getChildAt(i).performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(getChildAt(1), 1, 1) }
            await { shadowOf(view).peekNextStartedActivity()?.dataString?.contains("/download/") == true }
            shadowOf(view).nextStartedActivity
        }
        // A fresh host is built so its cloud tab loads the storage state that includes both
        // uploads.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.findViewById<View>(R.id.tab_cloud).performClick()
        await { CloudTabTest.texts(host.findViewById(R.id.module_container)).containsAll(listOf("cat.png", "notes.txt")) }
    }

    @Test
    fun aPgpMimeMailIsAnsweredAfterTheRightPasswordWithItsDecryptedText() {
        val account = SignedInAccount.create(servers, "pia@brand1.example")
        val own = DecryptMailCommandTest.keyRing("Pia <pia@brand1.example>", "secret")
        KeyManager.fromAccountId(account.id).importKeyPair(context, ByteArrayInputStream(own.encoded))
        val sender = DecryptMailCommandTest.keyRing("Sam <sam@brand1.example>", "other")
        // The encrypted payload wraps an HTML part, so the quoted reply must show the decrypted
        // text without its markup.
        val encrypted = String(DecryptMailCommandTest.encrypt("Content-Type: text/html\r\n\r\n<b>Hello</b>".toByteArray(), own, sender))
        // The server-side body is replaced by a complete PGP/MIME message: a version part followed
        // by the armored encrypted part.
        servers.mail.mailbox("pia@brand1.example").addMail(1, "p1", "Sam <sam@brand1.example>", "Secret", 1000, "").body =
            "From: Sam <sam@brand1.example>\r\nSubject: Secret\r\n" +
            "Content-Type: multipart/encrypted; protocol=\"application/pgp-encrypted\"; boundary=b\r\n\r\n--b\r\n" +
            "Content-Type: application/pgp-encrypted\r\n\r\nVersion: 1\r\n--b\r\nContent-Type: application/octet-stream\r\n\r\n$encrypted\r\n--b--\r\n"

        val compose = replyBeforeTheBody(open("Secret"))
        val password = compose.messageComposeFragment.childFragmentManager.findFragmentByTag(EnterPasswordDialogFragment.TAG) as DialogFragment
        // AlertDialog places a custom view inside the appcompat custom frame, and the password
        // field is its first child.
        val field = password.dialog!!.findViewById<FrameLayout>(androidx.appcompat.R.id.custom).getChildAt(0) as EditText
        field.setText("wrong")
        positive(password.dialog)
        // A wrong password leaves the dialog open with an error on the field, so the same dialog
        // takes the second attempt.
        assertEquals("Wrong password", field.error?.toString())
        field.setText("secret")
        positive(password.dialog)
        // Decryption runs off the main thread; once it succeeds, the quoted body holds the HTML
        // part's text.
        await { compose.findViewById<TextView>(R.id.compose_quoted_body).text.toString() == "Hello" }
    }

    @Test
    fun aPlainMailIsAnsweredWithItsBodyQuotedAndNoPasswordAsked() {
        SignedInAccount.create(servers, "rob@brand1.example")
        servers.mail.mailbox("rob@brand1.example").addMail(1, "r1", "ann@brand1.example", "Lunch", 1000, "At noon?")

        // The same body-later path as the PGP test, but a plain body is quoted directly without a
        // password dialog.
        val compose = replyBeforeTheBody(open("Lunch"))
        assertNull(compose.messageComposeFragment.childFragmentManager.findFragmentByTag(EnterPasswordDialogFragment.TAG))
        assertEquals("At noon?", compose.findViewById<TextView>(R.id.compose_quoted_body).text.toString())
    }

    @Test
    fun anEnergyMailsSmartViewNamesItAnEnergyMail() {
        signInWithSmartView("eva@brand1.example") { brand -> SmartInboxJson(energySmartView = true, brands = listOf(brand)) }
        // The @CONTRACT tag together with the energy Smart View flag is what makes the view label
        // the mail as energy.
        servers.mail.mailbox("eva@brand1.example").addMail(1, "e1", "Power <bills@power.example>", "Your bill", 1000, "42 kWh").tag("@CONTRACT")

        val view = open("Your bill")
        await { view.findViewById<TextView>(R.id.labelTextView)?.text?.toString() == "Energy" }
    }

    @Test
    fun aPublicKeyAttachmentIsImportedIntoTheKeyRingAfterConfirmation() {
        val account = SignedInAccount.create(servers, "kim@brand1.example")
        val sam = DecryptMailCommandTest.keyRing("Sam <sam@brand1.example>", "other")
        // Only the sender's public keys are put into the ring. The use block closes the armored
        // stream, which writes the armor trailer before the bytes are taken.
        val armored = ByteArrayOutputStream().also { out -> ArmoredOutputStream(out).use { PGPPublicKeyRing(sam.publicKeys.asSequence().toList()).encode(it) } }
        servers.mail.mailbox("kim@brand1.example").addMail(1, "k1", "Sam <sam@brand1.example>", "My key", 1000, "my key")
            .attach("sam.asc", "application/pgp-keys", armored.toByteArray())

        val view = open("My key")
        shadowOf(Looper.getMainLooper()).idle()
        positive((mailView(view).childFragmentManager.findFragmentByTag(AskForAttachmentDownloadDialogFragment.TAG) as DialogFragment).dialog)
        await { File(context.cacheDir, "attachments").walk().any { it.isFile } }
        // Idling after the file appears lets the attachment row take its downloaded state before
        // it is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        view.findViewById<LinearLayout>(R.id.mail_view_attachments).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping a key attachment asks for confirmation under the key_import tag, and the import
        // happens only after the positive button.
        positive((mailView(view).childFragmentManager.findFragmentByTag("key_import") as DialogFragment).dialog)
        await { ShadowToast.getTextOfLatestToast() == "Public keys imported: 1" }
        // The imported key is found in the account's key store by the sender's key ID.
        assertNotNull(KeyManager.fromAccountId(account.id).getPublicKey(context, sam.publicKey.keyID))
    }
}

/*
 * Checks that the ViewModel factory injected into AttachmentPreviewFragment builds working gallery
 * and preview view models. The test syncs a mail with two attachments into the inbox, then adds
 * attachment rows for indexes 0 and 1 directly through AttachmentProviderClient. The gallery model
 * must list the attachment names in order. The preview model's download fails with IOException
 * while no network is active and returns the file's bytes once the network is restored.
 */
package com.meltarix.portal.ui.attachment

import android.net.ConnectivityManager
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.attachment.preview.AttachmentGalleryViewModel
import com.meltarix.portal.ui.attachment.preview.AttachmentPreviewFragment
import com.meltarix.portal.ui.attachment.preview.AttachmentPreviewViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class AttachmentViewModelFactoryTest {

    private val servers = StandInServers.start(0)
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = servers.stop()

    @Test
    fun theGalleryListsAStoredMailsAttachmentsAndThePreviewDownloadsOneWhenOnline() {
        val account = SignedInAccount.create(servers, "rue@example.com")
        servers.mail.mailbox("rue@example.com").addMail(1, "m1", "a@example.com", "files", 1000, "see")
            .attach("cat.png", "image/png", byteArrayOf(1, 2, 3)).attach("notes.txt", "text/plain", byteArrayOf(4))
        RestUiController().insertMailsFromSearchIntoFolder(account.id, FolderProviderClient(context).getFolderIdByServerId(account.id, 1),
            CommandFactory().getDownloadMessagesSyncCommand(account.uuid, "1", null).doCommand(), 0)
        val mailId = context.contentResolver.query(MailProvider.getMailUri(context), arrayOf("_id"), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        // The URIs end in attachments/0 and attachments/1 in the server's attachment order, so
        // downloading the first row fetches cat.png's three bytes.
        AttachmentProviderClient(context).apply {
            addAttachment(null, "m1/attachments/0", mailId, "cat.png", "image/png", 3, 0, "attachment", null, 0, false, null, null)
            addAttachment(null, "m1/attachments/1", mailId, "notes.txt", "text/plain", 1, 1, "attachment", null, 0, false, null, null)
        }
        // The factory comes from a new fragment injected through the application component; the
        // fragment is never attached to an activity.
        val factory = AttachmentPreviewFragment().also { ComponentProvider.getApplicationComponent().inject(it) }.viewModelFactory

        // The value is read right away without an observer, so the list must already be set when
        // getAttachments returns.
        val attachments = factory.create(AttachmentGalleryViewModel::class.java).getAttachments(mailId).value!!
        assertEquals(listOf("cat.png", "notes.txt"), attachments.map { it.name })

        val preview = factory.create(AttachmentPreviewViewModel::class.java)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // The current active network is saved so that it can be restored after the offline check.
        val network = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // test() subscribes and asserts that the stream fails with an IOException while no active
        // network is set.
        preview.getAttachmentFile(attachments[0].id, account.id).test().assertError(IOException::class.java)
        connectivity.setActiveNetworkInfo(network)
        val file = preview.getAttachmentFile(attachments[0].id, account.id).blockingFirst().localPathUri!!.path!!
        assertEquals(listOf<Byte>(1, 2, 3), File(file).readBytes().toList())
    }
}

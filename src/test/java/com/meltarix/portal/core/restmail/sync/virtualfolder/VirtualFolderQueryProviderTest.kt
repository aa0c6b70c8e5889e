/*
 * Checks the queries VirtualFolderQueryProvider builds for smart inbox folder types. The local
 * selection is run against the extended mail view, and the server selection is sent as a search
 * through the mail communicator. The provider takes a FeatureManager factory, so the conversations
 * feature is read from the mutable conversationsOn field each time a query is built, which lets
 * one test switch it midway. Unsupported types and the unified inbox yield no server query.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import android.content.Context
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.commands.mail.rest.DownloadMessagesHeadersCommand
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider.VirtualFolderDataSource.REMOTE
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.featuretoggle.Feature
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.network.requests.SearchMailsBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class VirtualFolderQueryProviderTest {

    private val servers = StandInServers.start(0)
    private val context: Context = RuntimeEnvironment.getApplication()
    private var conversationsOn = true
    private val provider = VirtualFolderQueryProvider {
        FeatureManager(mapOf(FeatureEnum.CONVERSATIONS_CATEGORY to Feature { conversationsOn }))
    }

    @After
    fun stop() = servers.stop()

    @Test
    fun eachSmartInboxFolderSelectsItsMailsLocallyAndOnTheServer() {
        val account = SignedInAccount.create(servers, "vera@example.com")
        val box = servers.mail.mailbox("vera@example.com")
        // Dates 1 to 6 set the newest-first order. t1 in folder 2 is the newest of all.
        box.addMail(1, "n1", "news@example.com", "News", 1, "n").tag("@NEWSLETTER")
        box.addMail(1, "s1", "net@example.com", "Like", 2, "s").tag("@SOCIAL-MEDIA")
        box.addMail(1, "d1", "date@example.com", "Match", 3, "d").tag("@DATING")
        box.addMail(1, "c1", "ann@example.com", "Re: lunch", 4, "c").tag("@CONVERSATION")
        box.addMail(1, "g1", "bank@example.com", "Statement", 5, "g").flagged = true
        box.addMail(2, "t1", "news@example.com", "Old news", 6, "t").tag("@NEWSLETTER")
        val folders = FolderProviderClient(context)
        // Both folders are downloaded and inserted locally, so the local queries can see all six
        // mails.
        for (serverId in listOf(1L, 2L)) {
            RestUiController().insertMailsFromSearchIntoFolder(account.id, folders.getFolderIdByServerId(account.id, serverId),
                DownloadMessagesHeadersCommand(account.uuid, serverId.toString(), null, null, null).doCommand(), 0)
        }

        // Locally, type 10 lacks t1 even though t1 carries the same tag, while the server search
        // for type 10 further down returns it.
        assertEquals(listOf("n1"), local(10, account.id))
        assertEquals(listOf("d1", "s1"), local(14, account.id))
        assertEquals(listOf("g1"), local(9, account.id))
        assertEquals(listOf("g1"), local(12, account.id))
        assertEquals(listOf("c1"), local(13, account.id))
        // Type -1 gives the five folder 1 mails by date, from 5 down to 1.
        assertEquals(listOf("g1", "c1", "d1", "s1", "n1"), local(-1, account.id))

        // t1 at date 6 comes before n1 at date 1.
        assertEquals(listOf("t1", "n1"), remote(10, account.id))
        assertEquals(listOf("g1"), remote(12, account.id))
        assertEquals(listOf("g1"), remote(9, account.id))
        // Picked up on the next query: with the feature off, type 12 also includes c1, both
        // locally and on the server.
        conversationsOn = false
        assertEquals(listOf("g1", "c1"), local(12, account.id))
        assertEquals(listOf("g1", "c1"), remote(12, account.id))
    }

    @Test
    fun otherFolderTypesAndTheUnifiedInboxHaveNoServerFilter() {
        // Type -1 has no server query, and type 0 has no REMOTE query.
        assertNull(provider.getVirtualFolderSearchQuery(-1, 1))
        assertNull(provider.getFolderQuery(0, REMOTE, 1))
        assertFalse(provider.isFolderTypeSupported(11))
        // Type 14's selection lists both tags separated by a comma, which matches d1 and s1 above.
        assertEquals("mail.attribute.tag:@SOCIAL-MEDIA,@DATING", provider.getVirtualFolderSearchQuery(14, 1)!!.selection)
    }

    /**
     * Runs the local selection with its arguments, newest first by internal_date, and collects
     * uids until moveToNext returns false. use closes the cursor.
     */
    private fun local(type: Int, accountId: Long): List<String> {
        val query = provider.getFolderQuery(type, accountId = accountId)!!
        return context.contentResolver.query(MailProvider.getMailExtendedViewUri(context), arrayOf("uid"), query.selection,
            query.selectionArgs.toTypedArray(), "internal_date DESC")!!.use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }
    }

    /**
     * Sends the server selection as the only search condition and maps the reply to mail URIs. The
     * account is looked up by id only to get its UUID.
     */
    private fun remote(type: Int, accountId: Long): List<String> {
        val query = provider.getVirtualFolderSearchQuery(type, accountId)!!
        val account = com.meltarix.portal.injection.ComponentProvider.getApplicationComponent().preferences.getAccount(accountId)!!
        return MailCommunicatorProvider().getMailCommunicator(account.uuid)
            .searchForMessages(SearchMailsBody(listOf(query.selection))).body()!!.mails.map { it.mailURI }
    }
}

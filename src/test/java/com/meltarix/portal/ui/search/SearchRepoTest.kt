/*
 * Tests SearchRepo, built from its generated factory with its collaborators passed as providers,
 * and the SearchRequestExecutor it shares, against the mail servers. storedUids reads back what a
 * search wrote to the mail provider, newest first, as uid@type strings. The first test covers a
 * header search followed by an id search that adds to the same rows. The second covers grouping by
 * server folder and tells a refused query apart from an unreachable server.
 */
package com.meltarix.portal.ui.search

import android.content.Context
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.network.requests.SearchMailsBody
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class SearchRepoTest {

    private val servers = StandInServers.start(0)
    private val context: Context = RuntimeEnvironment.getApplication()
    private val executor = SearchRequestExecutor(MailCommunicatorProvider())
    /**
     * The factory's get calls each provider lambda to build the repo; the executor is the same
     * instance the second test calls directly.
     */
    private val repo = SearchRepo_Factory.create({ ComponentProvider.getApplicationComponent().preferences },
        { MailProviderClient(context) }, { executor }, { ConversionHelper(FolderProviderClient(context)) }).get()

    @After
    fun stop() = servers.stop()

    /**
     * Lists the account's stored mails as uid, "@" and the type column, sorted by internal_date
     * from newest; use closes the cursor.
     */
    private fun storedUids(accountId: Long): List<String> =
        context.contentResolver.query(MailProvider.getMailExtendedViewUri(context), arrayOf("uid", "type"),
            "account_id = ?", arrayOf(accountId.toString()), "internal_date DESC")!!.use {
            // generateSequence stops at the first null, which comes once moveToNext returns false.
            generateSequence { if (it.moveToNext()) it.getString(0) + "@" + it.getInt(1) else null }.toList()
        }

    @Test
    fun searchesTheServerByHeaderOrIdsAndStoresTheMailsInTheirFolders() = runBlocking {
        val account = SignedInAccount.create(servers, "hugo@example.com")
        val box = servers.mail.mailbox("hugo@example.com")
        box.addMail(1, "a1", "shop@example.com", "Your invoice", 100, "Total: 3 EUR")
        box.addMail(2, "a2", "friend@example.com", "Old invoice", 200, "deleted")
        box.addMail(1, "a3", "friend@example.com", "Lunch?", 300, "at noon")

        // "invoice" matches the subjects of a1 and a2 but not "Lunch?". Sorting puts date 200
        // before 100, so a2 comes before a1; the type column reads 3 for the mail in server folder
        // 2 and 0 for the one in folder 1.
        repo.search("invoice", account.id)
        assertEquals(listOf("../../Mail/a2@3", "../../Mail/a1@0"), storedUids(account.id))

        // The id search takes both a bare id and a full "../../Mail/" path. a1 is already stored
        // and does not appear twice, and a3, dated 300, goes to the top.
        repo.search(listOf("a3", "../../Mail/a1"), -100)
        assertEquals(listOf("../../Mail/a3@0", "../../Mail/a2@3", "../../Mail/a1@0"), storedUids(account.id))
    }

    @Test
    fun groupsResultsByServerFolderAndTellsANetworkFailureFromARefusal() {
        val account = SignedInAccount.create(servers, "ida@example.com")
        servers.mail.mailbox("ida@example.com").addMail(2, "t1", "x@example.com", "s", 1, "b")

        // Results come back keyed by server folder id as text, so t1 in folder 2 sits under "2",
        // and each mail carries its body URI.
        val found = executor.searchForMessages(account.uuid, SearchMailsBody(listOf("mail.id.in:t1")))
        assertEquals(setOf("2"), found.keys)
        assertEquals("../../Mail/t1/body", found.getValue("2").single().mailBodyURI)

        try {
            // The server refuses a query on an unknown field, and this surfaces as a
            // CommandException rather than a network failure.
            executor.searchForMessages(account.uuid, SearchMailsBody(listOf("mail.unknown:x")))
            fail()
        } catch (expected: com.meltarix.portal.android.lib.commands.CommandException) {
        }
        // With the servers stopped, the same repo's search throws NoNetworkCommandException, which
        // keeps it distinct from the refusal above.
        servers.stop()
        try {
            runBlocking { repo.search("s", account.id) }
            fail()
        } catch (expected: NoNetworkCommandException) {
        }
    }
}

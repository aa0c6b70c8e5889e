/*
 * Checks the module communicators that reach service modules through an account's
 * MailCommunicator. The drafts communicator is tested for upload, read, replace, listing with ETag
 * and delete. The track-and-trace communicator is tested for orders, shipments, history, archive
 * and restore. Each is built with a ServiceScopeProvider lambda naming its scope and needs
 * initService(context) before use. Failures from a revoked sign-in or a stopped server reach the
 * caller as RequestException.
 */
package com.meltarix.portal.network.modulecommunicators

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.commands.login.OAuth2LoginController
import com.meltarix.portal.network.SignedInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class ModuleCommunicatorsTest {

    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()
    private val context = component.mailApplication
    private val preferences = component.preferences
    /**
     * Property initialisers run per test instance, so each test starts with a newly signed-in
     * account on fresh servers.
     */
    private val account: Account = SignedInAccount.create(servers, "anna@brand1.example")
    private val mailCommunicator = MailCommunicatorProvider().getMailCommunicator(account.uuid)

    @After
    fun stop() = servers.stop()

    /**
     * isCommunicatorReady is false until initService has run with a context; the helper asserts
     * both sides so every drafts test starts ready.
     */
    private fun drafts() = DraftSyncServiceNetworkCommunicator(mailCommunicator, ServiceScopeProvider { "drafts" })
        .apply { assertFalse(isCommunicatorReady()); initService(context); assertTrue(isCommunicatorReady()) }

    @Test
    fun draftsAreUploadedReadReplacedListedAndDeleted() {
        val communicator = drafts()

        // The new draft is identified by the last path segment of the Location header in the
        // upload response.
        val uri = communicator.uploadDraft(DraftUploadRequestBody("Hello", listOf("ben@example.com"), "See you at noon")).headers()["Location"]!!
        val uid = uri.substringAfterLast('/')
        assertEquals("See you at noon", communicator.getDraftsBody(uid).body()!!.string())
        assertEquals("Hello", communicator.getDraftHeaders(uid).body()!!.subject)
        // Replacing a draft must keep its uid.
        assertEquals(uid, communicator.replaceDraft(DraftUploadRequestBody("Hi", emptyList(), "Noon?"), uid).body()!!.uid)
        assertEquals("Noon?", communicator.getDraftPreviewText(uid).body()!!.string())

        // The ETag header of this listing is sent back below to make a conditional request.
        val list = communicator.getDraftsHeaders(10, mutableListOf(), null)
        assertEquals(listOf("Hi"), list.body()!!.mail!!.map { it.subject })
        // unchanged since: nothing to send again
        assertEquals(304, communicator.getDraftsHeaders(10, mutableListOf(), list.headers()["ETag"]).code())

        communicator.uploadDraft(DraftUploadRequestBody("Gone", emptyList(), "for good"))
        // With null as the first argument, both drafts are listed, the replaced one first and the
        // new one second.
        val uris = communicator.getDraftsHeaders(null, mutableListOf(), null).body()!!.mail!!.map { it.mailUri }
        // true moves the replaced draft into the trash, while false removes the second draft
        // outright; the asserts expect only uid in the trash and no drafts left.
        communicator.deleteDrafts(mutableListOf(uris[0]), true)
        communicator.deleteDrafts(mutableListOf(uris[1]), false)
        assertEquals(setOf(uid), servers.drafts.trash("anna@brand1.example").keys)
        assertTrue(servers.drafts.drafts("anna@brand1.example").isEmpty())
    }

    @Test
    fun ordersAreListedByVisibilityArchivedAndRestored() {
        // Adds one order with one shipment and two tracking events, picked up in Berlin and then
        // delivered in Munich.
        servers.trackAndTrace.addOrder("anna@brand1.example", "o1", "Shop 1", null, 0, 0, "m1", "s1", null,
            "2026-12-01T10:00", "PICKED_UP", "Berlin", null, null, "2026-12-02T09:00", "DELIVERED", "Munich", null, null)
        val communicator = TrackAndTraceV2NetworkCommunicator(mailCommunicator, ServiceScopeProvider { "trackandtrace" })
        communicator.initService(context)

        // The list overload takes the visibility states to include; the string overload with m1
        // returns that mail's shipments.
        assertEquals(listOf("o1"), communicator.requestOrders(mutableListOf("ACTIVE")).body()!!.orders.map { it.orderId })
        assertEquals("DELIVERED", communicator.requestOrders("m1").body()!!.shipments.single().status)
        assertEquals(listOf("Berlin", "Munich"), communicator.requestTrackingHistory("s1").body()!!.events.map { it.location })

        // Archiving hides the order from ACTIVE, though it still appears when ARCHIVED is also
        // requested; restoring brings it back into ACTIVE.
        communicator.archiveOrder("o1")
        assertTrue(communicator.requestOrders(mutableListOf("ACTIVE")).body()!!.orders.isEmpty())
        assertEquals(1, communicator.requestOrders(mutableListOf("ACTIVE", "ARCHIVED")).body()!!.orders.size)
        communicator.restoreOrder("o1")
        assertEquals(1, communicator.requestOrders(mutableListOf("ACTIVE")).body()!!.orders.size)
    }

    @Test
    fun aRefusedTokenIsARequestException() {
        val communicator = drafts()
        // Without a refresh token the access token cannot be renewed, so the drafts call ends in a
        // RequestException with status 401.
        OAuth2LoginController().deleteRefreshToken(account)
        try {
            communicator.getDraftsHeaders(null, mutableListOf(), null)
            fail()
        } catch (e: RequestException) {
            assertEquals(401, e.statusCode)
        }
    }

    @Test
    fun anUnreachableServerIsARequestException() {
        val communicator = drafts()
        // A first call succeeds before the stop, so the later failure comes from the unreachable
        // server and not from setup.
        communicator.getDraftsHeaders(null, mutableListOf(), null)
        servers.stop()
        try {
            communicator.getDraftsBody("d1")
            fail()
        } catch (e: RequestException) {
            // The wrapped cause is the IOException from the failed connection.
            assertTrue(e.cause is java.io.IOException)
        }
    }
}

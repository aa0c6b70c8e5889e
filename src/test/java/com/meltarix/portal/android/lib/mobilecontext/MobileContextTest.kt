/*
 * Reads PAC documents from StandInServers over OkHttp, parses them with Jackson into MobileContext
 * and checks its getters. The first test reads the document served for an account left unchanged.
 * The second first PUTs a small document for another account and reads it back, showing which
 * absent sections fall back to fixed values and which getters throw instead. Every expected URL is
 * built from servers.baseUrl(), so the checks follow whatever address the servers got.
 */
package com.meltarix.portal.android.lib.mobilecontext

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.lib.rest.PacExposer

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

import stubs.servers.StandInServers

class MobileContextTest {

    /**
     * JUnit makes a new instance for each test, so every test starts its own servers, and stop
     * closes them afterwards.
     */
    private val servers = StandInServers.start(0)
    private val client = OkHttpClient()

    @After
    fun stop() = servers.stop()

    private fun requestPac(account: String): PacExposer {
        val request = Request.Builder().url(servers.baseUrl() + "pac/" + account).build()
        // use closes the response even when parsing fails, and the parsed MobileContext is handed
        // back as PacExposer, so the tests read only through that type.
        return client.newCall(request).execute().use {
            ObjectMapper().readValue(it.body!!.string(), MobileContext::class.java)
        }
    }

    @Test
    fun readsTheServiceDirectoryOfTheStandIn() {
        val pac = requestPac("someone")

        assertEquals(servers.baseUrl() + "mail/", pac.mailServiceBaseUri)
        assertEquals(servers.baseUrl() + "mail/submission", pac.mailSubmissionUri)
        assertEquals(servers.baseUrl() + "push/mail/", pac.mailPushBaseUri)
        assertEquals(servers.baseUrl() + "pgp/", pac.pgpServiceUri)
        assertEquals("pgp-account", pac.pgpAccountId)
        assertEquals(servers.baseUrl() + "trackandtrace/", pac.trackAndTraceV2ServiceUri)
        assertEquals("true", pac.trackAndTraceV2IsActive)
        assertEquals(servers.baseUrl() + "<osServiceId>/<token>", pac.sharingUri)
        assertEquals("A", pac.conversationTestgroup)
        assertFalse(pac.isPayMail)
    }

    @Test
    fun optionalSectionsFallBackAndMandatoryOnesAreRequired() {
        // Only paymail and the mail section are set, so every other section of the document is
        // absent.
        val document = """{"paymail":true,"mailInfo":{"baseUri":"http://127.0.0.1/m/","atHint":"m"}}"""
        // The PUT replaces the document held for this account; its response is closed unread, and
        // requestPac below reads the stored document back.
        client.newCall(
            Request.Builder().url(servers.baseUrl() + "pac/payer")
                .put(document.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()

        val pac = requestPac("payer")

        assertEquals(true, pac.isPayMail)
        assertEquals("http://127.0.0.1/m/", pac.mailServiceBaseUri)
        // each optional section has its own fallback: "", null or "false"
        assertEquals("", pac.pgpServiceUri)
        assertEquals("", pac.magazineUri)
        assertEquals("", pac.postAviseStatusUri)
        assertNull(pac.permissionServiceUri)
        assertEquals("", pac.permissionServiceAtHint)
        assertNull(pac.trackAndTraceV2ServiceUri)
        assertEquals("false", pac.trackAndTraceV2IsActive)
        assertEquals("false", pac.ordersIsActive)
        assertEquals("", pac.conversationIsActive)
        assertNull(pac.socialMediaTestgroup)
        // These two have no fallback: with their sections absent, reading them throws
        // NullPointerException.
        assertFailsWithNpe { pac.mobsiBaseUri }
        assertFailsWithNpe { pac.restFSServiceUri }
    }

    private fun assertFailsWithNpe(getter: () -> String?) {
        try {
            getter()
            // AssertionError is not a NullPointerException, so the catch below lets it through and
            // the test fails whenever the getter returns normally.
            throw AssertionError("a mandatory section was not required")
        } catch (expected: NullPointerException) {
        }
    }
}

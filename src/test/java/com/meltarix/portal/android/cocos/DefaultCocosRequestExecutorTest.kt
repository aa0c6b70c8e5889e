/*
 * Drives DefaultCocosRequestExecutor against a local server that serves published config documents
 * and records the context each request sent. request runs one executor call and returns a pair
 * holding either the document or the exception, whichever callback fired. The tests rely on that
 * callback firing before executeCocosRequest returns. Documents are published as live or draft
 * copies, and failures are told apart by the exception's cause.
 */
package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.cocos.model.context.AccountBuilder
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand

import java.io.IOException

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

import stubs.servers.StandInServers

class DefaultCocosRequestExecutorTest {

    /**
     * The target type of each request; greeting keeps its default, "hello", when the document
     * lacks it.
     */
    data class Document(
        @param:JsonProperty("features") val features: Map<String, Boolean>,
        @param:JsonProperty("greeting") val greeting: String = "hello"
    )

    private val servers = StandInServers.start(0)
    private val json = ObjectMapper()

    private val configuration = object : CocosConfiguration {
        override val cocosBundleId = "mail-config"
        override val xUiAppHeader = "mail-android"
        // without the trailing slash, which the executor adds
        override val cocosEndpointUrl = servers.baseUrl() + "cocos"
        /**
         * The context sent with each request: app name, version 616 and two accounts, the second
         * of them null.
         */
        override val cocosContext: CocosContext = CocosContextBuilder().apply {
            appName = "mail"
            versionCode = 616
            addAccount(AccountBuilder().apply { brand = AccountBrand.WEBDE; hashedAccountId = "h1" }.build())
            addAccount(null)
        }.build()

        override fun getDefaultUserAgent() = "Robolectric"
    }

    @After
    fun stop() = servers.stop()

    private fun request(useDraft: Boolean = false): Pair<Document?, CocosException?> {
        // Stays as (null, null) if neither callback runs.
        var result: Pair<Document?, CocosException?> = null to null
        DefaultCocosRequestExecutor<Document>(configuration, TypeConstructor.constructType(Document::class.java), useDraft)
            .executeCocosRequest(object : CocosCallback<Document> {
                override fun onSuccess(result0: Document) { result = result0 to null }
                override fun onError(exception: CocosException) { result = null to exception }
            })
        return result
    }

    /**
     * Parses the JSON text into a tree and publishes it under "app" and the bundle id; draft
     * chooses the draft copy.
     */
    private fun publish(document: String, draft: Boolean = false) =
        servers.cocos.publish("app", "mail-config", json.readTree(document), draft)

    @Test
    fun fetchesTheDocumentForTheAppsContext() {
        publish("""{"features":{"newCompose":false},"unknownSection":{}}""")

        val (document, error) = request()

        assertNull(error)
        // The unknown section is ignored and greeting takes its default, so the whole document
        // equals one built from the features alone.
        assertEquals(Document(mapOf("newCompose" to false)), document)
        val context = servers.cocos.lastContext("app", "mail-config")
        assertEquals(616, context.at("/client/app/versionCode").asInt())
        // The null account was left out of the context that reached the server, which keeps only
        // the first account.
        assertEquals(1, context["accounts"].size())
        assertEquals("WEBDE", context.at("/accounts/0/brand").asText())
    }

    @Test
    fun takesTheDraftOnlyWhenAskedFor() {
        publish("""{"features":{"v":false}}""")
        // Both copies exist at once, the live one with v false and the draft with v true, so each
        // request shows which copy it read.
        publish("""{"features":{"v":true}}""", draft = true)

        assertEquals(true, request(useDraft = true).first!!.features["v"])
        assertEquals(false, request().first!!.features["v"])
    }

    @Test
    fun reportsTheKindOfFailureAsTheCause() {
        // no document: an HTTP error without a cause
        val missing = request().second!!
        assertNull(missing.cause)
        // The HTTP status appears in the exception's message.
        assertTrue(missing.message!!.contains("404"))

        publish("""{"features":"none"}""")
        // "none" cannot become a Map, so the mapping failure surfaces as an
        // IllegalArgumentException cause.
        assertTrue(request().second!!.cause is IllegalArgumentException)

        // With the server down the request cannot connect, and the cause is an IOException.
        servers.stop()
        assertTrue(request().second!!.cause is IOException)
    }
}

package com.meltarix.portal.android.lib.appmon.backend

import com.meltarix.portal.android.lib.appmon.AppMonConfiguration
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent

import java.io.IOException

import timber.log.Timber

/**
 * Sends one event to the API of its kind: counts to the events or errors API, durations to the
 * performance API. The global context is merged under the event's own properties.
 */
class AppMonBackend(
    private val restInterface: AppMonRestInterface,
    private val configuration: AppMonConfiguration
) {

    @Throws(EventSendException::class)
    fun sendEvent(event: AppMonEvent) {
        when (event) {
            is AppMonEvent.Monitoring -> send(
                configuration.eventsApi, event,
                AppMonCountBody(configuration.appId, event.event.name, event.increment, properties(event.extraProperties))
            )
            is AppMonEvent.Error -> send(
                configuration.crashApi, event,
                AppMonCountBody(configuration.appId, event.error.name, event.increment, properties(event.extraProperties))
            )
            is AppMonEvent.Measurement -> send(
                configuration.transactionsApi, event,
                AppMonDurationsBody(configuration.appId, event.durations, properties(event.extraProperties))
            )
        }
    }

    private fun properties(extraProperties: Map<String, String>) = configuration.globalContext + extraProperties

    private fun send(api: String, event: AppMonEvent, body: Any) {
        val response = try {
            restInterface.sendEvent(api, event.id, body).execute()
        } catch (e: IOException) {
            throw EventSendException("AppMon not reached for $event", e)
        }
        val code = response.code()
        when {
            response.isSuccessful -> return
            // A rejected event would be rejected again and block the backlog behind it, so it is
            // dropped; only a busy or failing server is worth a retry.
            code in 400..499 && code != 408 && code != 429 ->
                Timber.w("AppMon rejected %s with HTTP %d, dropped", event, code)
            else -> throw EventSendException("AppMon answered HTTP $code for $event")
        }
    }
}

/**
 * A counted event or error.
 */
internal data class AppMonCountBody(
    val group: String,
    val name: String,
    val increment: Int,
    val properties: Map<String, String>
)

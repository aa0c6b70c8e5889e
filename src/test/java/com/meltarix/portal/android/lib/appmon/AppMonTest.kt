/*
 * Sends AppMon events to a local server that records each body by API name, with storage in a Room
 * database held in memory. One test goes through AppMon.Builder and waits for delivery. The others
 * build AppMon directly around the shared storage with a trampoline scheduler, so sending, storing
 * and flushing finish before each call returns. Events that could not be sent stay in storage
 * until forceSend delivers them, and an event the server rejects is dropped.
 */
package com.meltarix.portal.android.lib.appmon

import androidx.room.Room
import com.meltarix.portal.android.lib.appmon.backend.AppMonBackend
import com.meltarix.portal.android.lib.appmon.backend.AppMonRestInterface
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import com.meltarix.portal.android.lib.appmon.persistence.AppMonRoomDatabase
import com.meltarix.portal.android.lib.appmon.persistence.AppMonStorage
import com.meltarix.portal.android.lib.appmon.serialization.JacksonConverterFactory

import io.reactivex.schedulers.Schedulers

import java.net.URI

import okhttp3.OkHttpClient

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import retrofit2.Retrofit

import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class AppMonTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Local servers, stopped together with the database after each test.
     */
    private val servers = StandInServers.start(0)

    // Runs on the calling thread over an in-memory database, so the outcome is known on return.
    private val database = Room.inMemoryDatabaseBuilder(context, AppMonRoomDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Both directAppMon instances in a test share this storage, so events one instance keeps can
     * be flushed by the other.
     */
    private val storage = AppMonStorage(database.appMonEntityDao())

    @After
    fun stop() {
        servers.stop()
        database.close()
    }

    /**
     * Builds the configuration from the server URL, the events, errors and performance API names,
     * the group name and fixed properties. eventsApi can be swapped to name an API the server
     * lacks.
     */
    private fun configuration(server: String = servers.baseUrl() + "appmon", eventsApi: String = "app-events") =
        AppMonConfiguration(URI.create(server), eventsApi, "app-errors", "app-performance", "appmon-mail", mapOf("app" to "mail"))

    @Test
    fun sendsEventsAndDurationsToTheirApis() {
        // The built instance delivers on its own schedule, so the test polls below instead of
        // checking right away.
        val appMon = AppMon.Builder().build(context, configuration(), OkHttpClient())

        appMon.sendEvent(MonitoringEventName("CONFIG_DOWNLOADED"))
        appMon.sendEvent(SingleDurationEvent("startup", 1.5))

        // Polls every 50 ms for up to 10 seconds, until both the events API and the performance
        // API have received something.
        val deadline = System.currentTimeMillis() + 10_000
        while ((servers.appMon.received("app-events").isEmpty() || servers.appMon.received("app-performance").isEmpty())
            && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        // single() also fails if more than one event arrived.
        val event = servers.appMon.received("app-events").single()
        assertEquals("CONFIG_DOWNLOADED", event["name"].asText())
        assertEquals("appmon-mail", event["group"].asText())
        // The configured group and properties travel in the event body.
        assertEquals("mail", event.at("/properties/app").asText())
        assertEquals(1.5, servers.appMon.received("app-performance").single().at("/durations/startup").asDouble(), 0.0)
    }

    private fun directAppMon(configuration: AppMonConfiguration): AppMon {
        // A Retrofit client with the Jackson converter and the configured server as its base URL.
        val rest = Retrofit.Builder().addConverterFactory(JacksonConverterFactory.create()).client(OkHttpClient())
            .baseUrl(configuration.appMonUrl.toString()).build().create(AppMonRestInterface::class.java)
        // Schedulers.trampoline runs the queued work on the calling thread.
        return AppMon(storage, AppMonBackend(rest, configuration), Schedulers.trampoline())
    }

    @Test
    fun keepsAnEventThatCouldNotBeSentUntilAFlushDeliversIt() {
        // Nothing answers at this address, so both sends fail and the two events stay in storage.
        val offline = directAppMon(configuration(server = "http://127.0.0.1:9/appmon/"))
        offline.sendEvent(ErrorEventName("DB_BROKEN"))
        offline.sendEvent(SingleDurationEvent("sync", 2.0))
        assertEquals(2, storage.getEvents().size)

        // A second instance over the same storage, pointed at the reachable server, sends both
        // kept events on forceSend.
        directAppMon(configuration()).forceSend()

        assertTrue(storage.getEvents().isEmpty())
        // Error events go to the errors API and durations go to the performance API.
        assertEquals("DB_BROKEN", servers.appMon.received("app-errors").single()["name"].asText())
        assertEquals(2.0, servers.appMon.received("app-performance").single().at("/durations/sync").asDouble(), 0.0)
    }

    @Test
    fun dropsAnEventTheServerRejects() {
        directAppMon(configuration(eventsApi = "no-such-api")).sendEvent(MonitoringEventName("X"))

        // The rejected event is neither kept for another try nor recorded under the events API.
        assertTrue(storage.getEvents().isEmpty())
        assertTrue(servers.appMon.received("app-events").isEmpty())
    }
}

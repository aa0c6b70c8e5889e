/*
 * Tests the AppMon that AppMonModule provides. Events sent through MailAppMonProxy must reach the
 * local AppMon server carrying the app's context properties. The application component must hand
 * out a single AppMon and register exactly one AppMonConfigBlock. toStandIns gives the module an
 * OkHttpClient whose interceptor rewrites each request's port to the local servers'. The first
 * test polls the server for up to ten seconds before asserting.
 */
package com.meltarix.portal.injection.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.appmon.AppMonEvents;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.injection.ComponentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AppMonModuleTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final StandInServers servers = StandInServers.start(0);

    public AppMonModuleTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * The stand-ins run on a free port here, not on the one R.string.appmon_base_url names.
     */
    private OkHttpClient toStandIns() {
        HttpUrl standIns = HttpUrl.get(servers.baseUrl());
        // Only the port is changed; scheme, host, path and query stay as the AppMon client built
        // them.
        return new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(standIns.port()).build()).build())).build();
    }

    @Test
    public void theMailAppsEventsReachAppMonWithTheAppsContext() throws Exception {
        MailAppMonProxy proxy = new MailAppMonProxy(new AppMonModule().provideAppMon(application, toStandIns()));

        // The plain event is expected under "app-events"; the one with a message is expected under
        // "app-errors".
        proxy.sendEvent(AppMonEvents.CONFIG_DOWNLOADED);
        proxy.sendEvent(AppMonEvents.CONFIG_DOWNLOAD_FAILED, "HTTP 500");

        long deadline = System.currentTimeMillis() + 10_000;
        // Loops until both lists have an entry or the deadline passes; after a timeout the get(0)
        // below throws instead of the test hanging.
        while ((servers.appMon.received("app-events").isEmpty() || servers.appMon.received("app-errors").isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        JsonNode event = servers.appMon.received("app-events").get(0);
        assertEquals("config_downloaded", event.path("name").asText());
        assertEquals("appmon-mail", event.path("group").asText());
        assertEquals("6.16.4", event.at("/properties/appversion").asText());
        assertEquals("mail", event.at("/properties/app").asText());
        assertEquals("webde", event.at("/properties/appbrand").asText());
        // Compared as text, so the debug property reads as "false".
        assertEquals("false", event.at("/properties/debug").asText());
        List<JsonNode> errors = servers.appMon.received("app-errors");
        assertEquals("config_download_failed", errors.get(0).path("name").asText());
        assertEquals("HTTP 500", errors.get(0).at("/properties/message").asText());
    }

    @Test
    public void theAppHasOneAppMonAndItsConfigBlockIsAmongTheComponentsBlocks() {
        // Two calls return the identical object, so the component keeps AppMon as a single
        // instance.
        assertSame(ComponentProvider.getApplicationComponent().getAppMon(),
                ComponentProvider.getApplicationComponent().getAppMon());
        // Config blocks are matched by simple class name, and exactly one AppMonConfigBlock must
        // be present.
        assertEquals(1, ComponentProvider.getApplicationComponent().getConfigBlocks().stream()
                .filter(block -> block.getClass().getSimpleName().equals("AppMonConfigBlock")).count());
    }
}

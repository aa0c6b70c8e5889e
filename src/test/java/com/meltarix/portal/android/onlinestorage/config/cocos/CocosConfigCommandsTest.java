package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.onlinestorage.CloudTestModule;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCommandProvider;
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The module's COCOS documents: the remote app settings and the help document, requested with
 * the module's context.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosConfigCommandsTest {

    /**
     * Bundle name used both to publish the settings and to look up the last request for them with
     * lastContext.
     */
    private static final String APP_SETTINGS = "android-cloud-appsettings";

    private StandInServers servers;
    private CloudTestModule module;
    private Context context;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com");
        // Every config object and command provider below is built from this context, so they all
        // share the settings it stores.
        context = module.withCocosOfTheStandIns();
    }

    @After
    public void stop() {
        servers.stop();
    }

    private void publish(String bundle, String json) throws Exception {
        // Parsing happens here, so malformed JSON throws in the test before anything reaches the
        // server.
        servers.cocos.publish("app", bundle, new ObjectMapper().readTree(json), false);
    }

    private void applyAppSettings() {
        // Each call gets fresh config objects. The assertions then read through further new
        // instances on the same context, so a check can pass only if the command stored the value,
        // not if it is held in these objects alone.
        new ApplyAppSettingsCommandProvider(context, module.manager, new PackageInformation(context), new CrashTrackingConfig(context),
                new AutoBackupAdvertising(context), new MonitoringConfig(context), new RegistrationConfig(context),
                new AutobackupConfig(context), new UpsellingConfig(context), new TrafficControlConfig(context),
                new ExperimentalFeaturesConfig(context)).getApplyAppSettingsCommand().doCommand();
    }

    @Test
    public void appliesTheRemoteAppSettingsRequestedForTheModulesAccounts() throws Exception {
        // Three sections in one document, so one apply is checked against traffic control, auto
        // backup and the experimental flag together.
        publish(APP_SETTINGS, "{\"trafficControl\": {\"hardBackoffTime\": 90000, \"softBackoffTime\": 7000},"
                + " \"autobackup\": {\"hardDisabled\": true, \"softDisabled\": false},"
                + " \"experimental\": {\"experimentTimeline\": true}}");

        applyAppSettings();

        assertEquals(90_000L, new TrafficControlConfig(context).getMaximumHardBackoffTime());
        assertEquals(7_000L, new TrafficControlConfig(context).getMaximumSoftBackoffTime());
        assertTrue(new AutobackupConfig(context).isAutoBackupHardKillOn());
        assertFalse(new AutobackupConfig(context).isAutoBackupSoftKillOn());
        assertTrue(new ExperimentalFeaturesConfig(context).isExperimentalTimelineEnabled());
        JsonNode sent = servers.cocos.lastContext("app", APP_SETTINGS);
        assertEquals("file", sent.at("/client/app/name").asText());
        OnlineStorageAccount alice = module.manager.getSelectedAccount();
        assertEquals(alice.getHashedAccountId(), sent.at("/accounts/0/hashedAccountId").asText());
        assertEquals("WEBDE", sent.at("/accounts/0/brand").asText());
    }

    @Test
    public void aSectionLeftOutKeepsItsSettingAndAFailedRequestChangesNothing() throws Exception {
        // First document sets only the experimental flag; the second, published next, leaves that
        // section out, and the assertion after both applies shows the flag stays true.
        publish(APP_SETTINGS, "{\"experimental\": {\"experimentTimeline\": true}}");
        applyAppSettings();
        publish(APP_SETTINGS, "{\"trafficControl\": {\"hardBackoffTime\": 1, \"softBackoffTime\": 2}}");
        applyAppSettings();
        assertTrue(new ExperimentalFeaturesConfig(context).isExperimentalTimelineEnabled());

        // trafficControl is a string instead of an object, so reading this document fails. The
        // values from the previous document must survive and a breadcrumb must record the failure.
        servers.cocos.publish("app", APP_SETTINGS, new ObjectMapper().readTree("{\"trafficControl\": \"slow\"}"), false);
        applyAppSettings();

        // 1 is the hard backoff from the second document, unchanged by the failed apply.
        assertEquals(1L, new TrafficControlConfig(context).getMaximumHardBackoffTime());
        assertTrue(CrashInfo.getBreadcrumbs().toString().contains("Cocos config failed"));
    }

    @Test
    public void loadsTheHelpDocumentAndKeepsItWhenTheServerCannotBeReached() throws Exception {
        publish("android-cloud-faq", "{\"url\": \"https://help.example.com/cloud\"}");
        FaqConfig faqConfig = new FaqConfig(context);
        FaqCommandProvider provider = new FaqCommandProvider(context, module.manager, new PackageInformation(context), faqConfig);

        provider.getCommand().doCommand();
        servers.stop();
        provider.getCommand().doCommand();

        assertEquals("https://help.example.com/cloud", faqConfig.getFaqUrl());
    }
}

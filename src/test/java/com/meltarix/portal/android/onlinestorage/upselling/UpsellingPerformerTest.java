/*
 * Checks the two entry points of UpsellingPerformer against a test module signed in for one
 * account. From the info screen, the upsell URI from resources is opened as a VIEW intent that
 * carries a custom tabs session extra. From a notification, the started activity's URI targets the
 * cloud host and carries the source, the campaign and the signed-in account as login hint.
 */
package com.meltarix.portal.android.onlinestorage.upselling;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.meltarix.portal.android.onlinestorage.CloudTestModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpsellingPerformerTest {

    private StandInServers servers;
    private CloudTestModule module;
    private FragmentActivity activity;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com");
        // A bare FragmentActivity is enough to launch from; setup drives it through to resumed.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void opensTheUpsellPageInACustomTab() {
        new UpsellingPerformer().startUpsellingFromInfoScreen(activity);

        // The info-screen route starts its activity from the activity itself, so it is read from
        // the activity's shadow.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(activity.getString(com.meltarix.portal.android.onlinestorage.module.R.string.cloud_account_info_upselling_uri)),
                opened.getData());
        assertTrue(opened.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void anOttJumpOpensItsTargetForTheHostsAccountWithTheCampaign() {
        new UpsellingPerformer().startUpsellingFromNotification(activity);

        // The notification route starts its activity through the application, so it is read from
        // the app's shadow, not the activity's.
        Uri opened = shadowOf(module.app).getNextStartedActivity().getData();
        assertEquals("cloud.example.com", opened.getHost());
        assertEquals("notification", opened.getQueryParameter("from"));
        assertEquals("cloud_notifications", opened.getQueryParameter("campaign"));
        assertEquals("alice@example.com", opened.getQueryParameter("login_hint"));
    }
}

/*
 * Runs MagazinePushHandler under Robolectric with fresh test servers. One test checks that news
 * pushes post a single replaceable notification, and that tapping it opens the article through a
 * service. The other checks that the signed-in account's token is registered only once push is
 * enabled, and is not sent again within a week. Each test gets its own servers, started in the
 * field initialiser and stopped after the test.
 */
package com.meltarix.portal.magazine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.push.FirebasePushPreferences;
import com.meltarix.portal.service.MessageNotificationIntentHandlingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MagazinePushHandlerTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts its own servers and
     * sees empty mailboxes.
     */
    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();

    public MagazinePushHandlerTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void aBreakingNewsPushReplacesTheLastNewsNotificationAndOpensItsArticle() {
        MagazinePushHandler handler = new MagazinePushHandler();
        // Both pushes post under tag NEWS and id 1, so the second replaces the first; the asserts
        // expect one notification with the second text and URL.
        handler.handlePushMessage(new Intent().putExtra("message", "First").putExtra("event-url", "https://news/1"));
        handler.handlePushMessage(new Intent().putExtra("message", "Second").putExtra("event-url", "https://news/2"));

        ShadowNotificationManager notifications = Shadows.shadowOf(context.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        Notification news = notifications.getNotification("NEWS", 1);
        assertEquals("breaking_news_channel", news.getChannelId());
        assertEquals("Second", news.extras.getString(Notification.EXTRA_TEXT));
        // The tap target must be a service PendingIntent whose saved intent carries the article
        // URL in URL_EXTRA.
        ShadowPendingIntent tap = Shadows.shadowOf(news.contentIntent);
        assertTrue(tap.isServiceIntent());
        assertEquals("https://news/2", tap.getSavedIntent().getStringExtra(MessageNotificationIntentHandlingService.URL_EXTRA));
        assertEquals("NEWS", handler.getSupportedGCMType());
    }

    @Test
    public void theTokenIsRegisteredForTheNewsAccountAtMostOnceAWeek() throws Exception {
        SignedInAccount.create(servers, "nina@example.com");
        new FirebasePushPreferences().setPushToken("tok9");
        MagazinePushHandler handler = new MagazinePushHandler();
        // The first call runs while push is still disabled, so isFCMRequired is expected to be
        // false.
        handler.registerPush("tok9");
        assertFalse("push is off", handler.isFCMRequired());

        MagazinePreferenceManager settings = new MagazinePreferenceManager();
        settings.setEnabledForPush(true);
        handler.registerPush("tok9");
        // Registration runs in the background; the loop polls up to 100 times with 50 ms pauses,
        // about 5 seconds, until the mailbox records a registration.
        for (int i = 0; i < 100 && servers.mail.mailbox("nina@example.com").newsPushRegistrations.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The key is the token prefixed with urn:fcm:, and the value is the app id held by the
        // preference manager.
        assertEquals(settings.getApplicationId(), servers.mail.mailbox("nina@example.com").newsPushRegistrations.get("urn:fcm:tok9"));
        // The extra pause lets the keep-alive date be stored before it is checked.
        Thread.sleep(200);
        assertTrue(settings.getLastPushKeepAliveDate() > 0);

        // Clearing the server records and registering again must leave them empty, because the
        // stored keep-alive date is less than a week old. The 300 ms sleep only gives any
        // background call time to arrive.
        servers.mail.mailbox("nina@example.com").newsPushRegistrations.clear();
        handler.registerPush("tok9");
        Thread.sleep(300);
        assertTrue("registered less than a week ago", servers.mail.mailbox("nina@example.com").newsPushRegistrations.isEmpty());
    }
}

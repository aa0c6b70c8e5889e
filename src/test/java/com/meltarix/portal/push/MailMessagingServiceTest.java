/*
 * Runs the push path end to end through MailMessagingService. A new FCM token, plus switching on
 * push in the magazine settings screen, registers the token for the signed-in account. Incoming
 * messages are routed by type, so only a NEWS message posts the news notification. The
 * notification's tap intent is then run through MessageNotificationIntentHandlingService, which
 * starts an activity for the article URL. The await helper drives the main looper so that posted
 * work and background calls can finish.
 */
package com.meltarix.portal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.firebase.messaging.RemoteMessage;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.magazine.preferences.MagazineSettingsActivity;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.service.MessageNotificationIntentHandlingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailMessagingServiceTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();

    public MailMessagingServiceTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
     * so posted UI work runs; it fails with an assertion if the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds a RemoteMessage from a data bundle with the type, message and event-url keys that the
     * routing and notification rely on.
     */
    private static RemoteMessage message(String type, String text, String url) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("message", text);
        data.putString("event-url", url);
        return new RemoteMessage(data);
    }

    @Test
    public void theTokenRegistersTheNewsPushAndANewsMessageShowsTheNotificationThatOpensTheArticle() throws Exception {
        SignedInAccount.create(servers, "lena@example.com");
        // Installs an enabled com.google.android.gms package in Robolectric's package manager
        // before the service is created, so checks for that package find it present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = "com.google.android.gms";
        playServices.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(playServices);
        MailMessagingService service = Robolectric.buildService(MailMessagingService.class).create().get();
        service.onNewToken("token-7");

        MagazineSettingsActivity settings = Robolectric.buildActivity(MagazineSettingsActivity.class).setup().get();
        SwitchPreference push = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("magazine_settings_push_enabled");
        // Clicking the push switch is what enables push here; the registration happens off the
        // main thread, so the test waits for it.
        push.performClick();
        Map<String, String> registrations = servers.mail.mailbox("lena@example.com").newsPushRegistrations;
        await(() -> !registrations.isEmpty());
        assertEquals(new MagazinePreferenceManager().getApplicationId(), registrations.get("urn:fcm:token-7"));
        // The switch is only expected to show checked after registration has finished, so this
        // also waits.
        await(push::isChecked);

        // a message goes only to the handler of its type
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A MAIL message must not produce the NEWS notification.
        service.onMessageReceived(message("MAIL", "New mail", null));
        assertNull(shadowOf(notifications).getNotification("NEWS", 1));
        service.onMessageReceived(message("NEWS", "Storm warning", "https://news.example/storm"));
        Notification news = shadowOf(notifications).getNotification("NEWS", 1);
        assertEquals("Storm warning", news.extras.getString(Notification.EXTRA_TEXT));

        // Starts the handling service with the intent saved in the notification's PendingIntent,
        // as a tap would; it must start an activity whose data is the article URL.
        MessageNotificationIntentHandlingService opener = Robolectric.buildService(MessageNotificationIntentHandlingService.class,
                shadowOf(news.contentIntent).getSavedIntent()).create().startCommand(0, 1).get();
        assertEquals("https://news.example/storm", shadowOf(opener).getNextStartedActivity().getDataString());
    }
}

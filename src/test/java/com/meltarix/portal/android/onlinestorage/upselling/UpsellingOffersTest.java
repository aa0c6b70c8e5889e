package com.meltarix.portal.android.onlinestorage.upselling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.preferences.SettingsActivity;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;
import com.meltarix.portal.android.onlinestorage.transfer.ui.UploadQueueActivity;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * More storage as the user is offered it: from the storage info of the cloud settings, from an
 * upload that failed for want of storage, and from the notification of a nearly full storage.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellingOffersTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * The servers start in a field initializer, which is why the constructor declares Exception;
     * JUnit builds a new instance, and so new servers, for each test.
     */
    private final StandInServers servers = StandInServers.start(0);

    public UpsellingOffersTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theStorageInfoOfTheCloudSettingsAndTheUploadQueueOfferMoreStorage() throws Exception {
        SignedInAccount.create(servers, "gil@brand1.example");
        OnlineStorageAccount gil = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        // This limit is smaller than the 20-byte photo uploaded below, which is what makes that
        // upload fail for want of storage.
        servers.restFs.setStorage("gil@brand1.example", 10);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = ((GeneralPreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(GeneralPreferenceFragment.TAG)).getPreferenceScreen();
        // Scans the general preferences for the one titled Storage and clicks it; the match relies
        // on the English title.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if ("Storage".contentEquals(preference.getTitle())) {
                preference.performClick();
            }
        }
        // Clicking Storage starts the account info screen, and its recorded intent is replayed
        // into a real AccountInfoActivity.
        Intent info = shadowOf(settings).getNextStartedActivity();
        AccountInfoActivity storage = Robolectric.buildActivity(AccountInfoActivity.class, info).setup().get();
        storage.findViewById(R.id.account_info_upselling).performClick();
        assertEquals(Uri.parse(app.getString(R.string.cloud_account_info_upselling_uri)), shadowOf(storage).getNextStartedActivity().getData());

        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[20]);
        // The call only starts BulkUploadService by intent, which Robolectric records instead of
        // running, hence the wait for that intent below.
        BulkUploadService.startAsyncUpload(new CancellableExecutor(), app, RestFsServer.ROOT, Source.fromUris(List.of(Uri.fromFile(photo))),
                true, gil.getAccountId());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The recorded service intent is run by hand: create, then startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(BulkUploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the queue reports an item that failed because the quota was exceeded; the
        // upload queue's first menu item is then expected to be the upsell entry.
        waitFor(() -> ComponentProvider.getApplicationComponent().getTransferQueueHelper().hasQuotaExceededFailedItem());
        UploadQueueActivity uploads = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(uploads);
        // onCreateOptionsMenu is called directly on a RoboMenu so that its items can be clicked
        // without a toolbar.
        uploads.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(Uri.parse(app.getString(R.string.cloud_upload_queue_upselling_uri)), shadowOf(uploads).getNextStartedActivity().getData());
    }

    @Test
    public void storageAndAllFilesFetchTheUsageAgainAndTellEachIncrementPastAPercentageConfiguredAfterTheSignIn() throws Exception {
        // A limit of 100 with a 60-byte file gives 60% at sign-in; the 15-byte file added after
        // the sync raises usage to 75%.
        servers.restFs.setStorage("hal@brand1.example", 100);
        String a = servers.restFs.addFile("hal@brand1.example", RestFsServer.ROOT, "a.bin", "application/octet-stream", new byte[60], 1L, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the sign-in fetches the user info, then the root folder, before the config tells a percentage
        SignedInAccount.create(servers, "hal@brand1.example");
        OnlineStorageAccount hal = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        // Waiting until file a exists locally ensures the sign-in's root sync is finished before
        // the percentages are configured.
        waitFor(() -> new ResourceHelper(app).getResourceById(a, hal.getAccountId()) != null);
        servers.restFs.addFile("hal@brand1.example", RestFsServer.ROOT, "b.bin", "application/octet-stream", new byte[15], 1L, 0);
        UpsellingConfig config = new UpsellingConfig(app);
        // Traced: with threshold 50 and increment 20, the first fetch at 75% tells 50%, and the
        // refresh at the same 75% tells the next step, 70%.
        config.setUpsellingPercentage(50);
        config.setUpsellingPercentageIncrement(20);
        // Nothing has been told yet, because the percentage was configured after the sign-in had
        // fetched the usage.
        assertEquals(0, shadowOf(notifications).size());

        TextView usage = Robolectric.buildActivity(AccountInfoActivity.class).setup().get().findViewById(R.id.account_info_usage);
        // The account info screen fetches usage again, and a text starting with 75 shows that the
        // second file was counted.
        waitFor(() -> usage.getText().toString().startsWith("75"));
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertTrue(title(notifications).contains("50%"));
        // Cleared so that the next size check sees only the notification raised by the refresh.
        notifications.cancelAll();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Opening the cloud tab and waiting for its ExplorerFragment gives the refresh target;
        // onRefresh then fetches usage again.
        host.findViewById(de.web.mobile.android.mail.R.id.tab_cloud).performClick();
        Fragment tab = host.getSupportFragmentManager().findFragmentById(de.web.mobile.android.mail.R.id.module_container);
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExplorerFragment);
        ((ExplorerFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertTrue(title(notifications).contains("70%"));

        // The notification's PendingIntent is unwrapped to its saved intent and launched; that
        // activity is expected to open a page that carries the source and the account as login
        // hint.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(AccountInfoActivity.class, tap).setup();
        Uri opened = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("notification", opened.getQueryParameter("from"));
        assertEquals("hal@brand1.example", opened.getQueryParameter("login_hint"));
    }

    /**
     * Title of the first posted notification.
     */
    private static String title(NotificationManager notifications) {
        return shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Polls up to 300 times, each time running pending main-looper tasks and sleeping 50 ms, about
     * 15 seconds in all; the final assert makes a timeout fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

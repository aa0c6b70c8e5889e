/*
 * Drives the download queue screen while a 300,000-byte file downloads. openFileWithTheQueueOpen
 * opens the file through FileHandler, builds the queue screen, registers this test on EventBus and
 * runs the started DownloadService intent on the main thread. Progress events therefore reach on()
 * mid-download. It advances the looper and records the row's progress bar, up to three times. With
 * cancel set, it presses the row's cancel button after the second sample.
 */
package com.meltarix.portal.android.onlinestorage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.DownloadProgressEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.transfer.ui.DownloadQueueActivity;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * A file opened from the app downloads through the download queue (cloud settings → downloads),
 * which shows its progress as it runs, drops it when done and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final StandInServers servers = StandInServers.start(0);
    /**
     * Set by openFileWithTheQueueOpen; rows() reads its activity, so rows() works only after that
     * call.
     */
    private ActivityController<DownloadQueueActivity> queue;
    /**
     * Progress bar values in the order they were seen; the tests compare index 1 and index 2.
     */
    private final List<Integer> shownProgress = new ArrayList<>();
    private boolean cancel;

    /**
     * Must declare Exception: Java requires this of every constructor when a field initializer,
     * here StandInServers.start, throws a checked exception.
     */
    public DownloadQueueTest() throws Exception {
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        servers.stop();
    }

    /** The user looks at the open queue while the download runs, and may cancel it there. */
    @Subscribe
    public void on(DownloadProgressEvent event) {
        // a second on, the queue shows the progress of the chunk before
        if (event.getResultCode() == DownloadProgressEvent.PROGRESS && event.getProgress() < 100 && shownProgress.size() < 3) {
            // The subscriber uses the default posting thread mode, so this runs inside the
            // download's own event post on the main thread; advancing the looper clock here lets
            // queued UI updates run mid-transfer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View row = rows().getChildAt(0);
            shownProgress.add(((ProgressBar) row.findViewById(R.id.progress)).getProgress());
            // Cancels right after the second sample is recorded, so that sample still shows
            // progress from before the cancel.
            if (cancel && shownProgress.size() == 2) {
                row.findViewById(R.id.button_cancel).performClick();
            }
        }
    }

    @Test
    public void anOpenedFileShowsInTheDownloadQueueWithItsProgressAndIsCancelledThere() throws Exception {
        cancel = true;
        Intent started = openFileWithTheQueueOpen("fay@brand1.example");

        assertTrue(String.valueOf(shownProgress), shownProgress.get(1) > 0);
        assertFalse(((File) started.getSerializableExtra("extra_target_file")).exists());
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void theOpenQueueShowsTheRunningDownloadsProgressRiseAndDropsItWhenDone() throws Exception {
        Intent started = openFileWithTheQueueOpen("gus@brand1.example");

        // Needs at least three samples below 100 percent, and the second must be strictly below
        // the third, e.g. 20 then 45.
        assertTrue(String.valueOf(shownProgress), 0 < shownProgress.get(1) && shownProgress.get(1) < shownProgress.get(2));
        assertTrue(((File) started.getSerializableExtra("extra_target_file")).exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows().getChildCount());
    }

    /** Opens a file, the download queue beside it, and runs the download. */
    private Intent openFileWithTheQueueOpen(String user) throws Exception {
        SignedInAccount.create(servers, user);
        OnlineStorageAccountManager manager = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager();
        OnlineStorageAccount fay = manager.getSelectedAccount();
        String id = servers.restFs.addFile(user, RestFsServer.ROOT, "big.bin", "application/octet-stream",
                new byte[300_000], 1L, 0);
        // Syncs the root folder so ResourceHelper can load the new file from the local store in
        // the next line.
        fay.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        Resource big = new ResourceHelper(app).getResourceById(id, fay.getAccountId());
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // Opening a file that is not yet in the cache is what starts the download and adds the
        // queue entry checked below.
        new FileHandler(manager).viewFile(host, big, List.of(big), 0);
        // Built after viewFile, so the queue already lists the entry when the screen is set up.
        queue = Robolectric.buildActivity(DownloadQueueActivity.class).setup();
        assertEquals("big.bin", ((TextView) rows().getChildAt(0).findViewById(R.id.file_entry_name)).getText().toString());

        // Registered only after the queue screen exists, because on() reads its rows.
        EventBus.getDefault().register(this);
        // getNextStartedService removes each intent it returns, so the loop skips any other
        // started services until the download intent comes up.
        Intent started = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        runOnMainThread(started);
        return started;
    }

    /**
     * Runs a started download or queued operation on the main thread, whose screens get its events
     * at once: EventBus's poster to the main thread stays stuck once a test ends with one pending.
     */
    public static void runOnMainThread(Intent started) {
        if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            // Calls onHandleIntent directly, so the whole download runs synchronously on the
            // test's thread instead of on the service's worker.
            Robolectric.buildService(DownloadService.class, started).create().get().onHandleIntent(started);
        } else {
            Robolectric.buildService(QueueWorkerService.class, started).create().get().onHandleIntent(started);
        }
    }

    private RecyclerView rows() {
        RecyclerView list = (RecyclerView) ((ViewGroup) queue.get().findViewById(android.R.id.content)).getChildAt(0);
        // A RecyclerView has no child rows until it is measured and laid out; a fixed phone-sized
        // frame makes it bind them.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}

package com.meltarix.portal.android.onlinestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.DownloadProgressEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;
import com.meltarix.portal.android.onlinestorage.utils.FileMode;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * The module's dialogs as the screens show them: the upload conflict, the download progress and
 * the removal of an account.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDialogsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by on only while the test object is registered with EventBus.
     */
    private final List<Object> events = new ArrayList<>();
    private StandInServers servers;
    private Account host;
    private OnlineStorageAccount dora;
    private FragmentManager fragments;

    /**
     * EventBus calls this for each DownloadFinishedEvent posted while the test is registered; only
     * the download test registers.
     */
    @Subscribe
    public void on(DownloadProgressDialogFragment.DownloadFinishedEvent event) {
        events.add(event);
    }

    @Before
    public void signIn() throws Exception {
        // Clears sticky events left by earlier tests so the dialogs do not receive them on
        // registering.
        EventBus.getDefault().removeAllStickyEvents();
        servers = StandInServers.start(0);
        host = SignedInAccount.create(servers, "dora@brand1.example");
        OnlineStorageAccountManager manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        Contract.initBaseUris(app);
        // The selected account is expected to be the storage account of the host account created
        // above.
        dora = manager.getSelectedAccount();
        fragments = Robolectric.buildActivity(HostActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        servers.stop();
    }

    @Test
    public void aPickedFileOfATakenNameIsUploadedAfterTheUserChoseToReplace() throws Exception {
        String docs = servers.restFs.addFolder("dora@brand1.example", RestFsServer.ROOT, "Docs");
        servers.restFs.addFile("dora@brand1.example", docs, "notes.txt", "text/plain", "old".getBytes(), 1L, 0);
        // Syncs Docs into the local database so the upload preparation already knows notes.txt as
        // a taken name.
        dora.getRestFsClient().performResourceSync(null, docs, null);
        File picked = new File(app.getCacheDir(), "notes.txt");
        // Same name as the file on the server, so preparing the upload must raise the conflict
        // dialog.
        Files.write(picked.toPath(), "new".getBytes());

        PrepareFilesToUploadFragment.start(fragments, dora.getAccountId(), docs, List.of(Uri.fromFile(picked)), false, false);
        waitFor(() -> fragments.findFragmentByTag(ConflictDialogFragment.TAG) != null);
        // callOnClick runs the button's listener directly; the positive button is the choice to
        // replace.
        button(ConflictDialogFragment.TAG, DialogInterface.BUTTON_POSITIVE).callOnClick();

        waitFor(() -> {
            // peek leaves the intent queued instead of consuming it, since the condition is
            // checked repeatedly.
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && BulkUploadService.class.getName().equals(started.getComponent().getClassName());
        });
    }

    @Test
    public void theDownloadDialogFollowsItsDownloadAndAnnouncesTheFinishedFile() throws Exception {
        EventBus.getDefault().register(this);
        String pdf = servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "a.pdf", "application/pdf", new byte[10], 1L, 0);
        dora.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        Resource file = new ResourceHelper(app).getResourceById(pdf, dora.getAccountId());
        // The dialog follows only progress events that carry this id.
        String id = DownloadService.UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS;
        DownloadProgressDialogFragment.newInstance("a.pdf", new File(app.getCacheDir(), "a.pdf"), "r1", file, null, FileMode.MODE_VIEW)
                .show(fragments, DownloadProgressDialogFragment.TAG);
        waitFor(() -> fragments.findFragmentByTag(DownloadProgressDialogFragment.TAG) != null);

        // A finished event for another id and the started and progress events for this id must all
        // post no DownloadFinishedEvent, as the assertion after them checks.
        EventBus.getDefault().post(new DownloadProgressEvent("another", DownloadProgressEvent.FINISHED, 100, 10, "b.pdf"));
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.STARTED, 0, 10, "a.pdf"));
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.PROGRESS, 50, 10, "a.pdf"));
        assertTrue(events.isEmpty());
        EventBus.getDefault().post(new DownloadProgressEvent(id, DownloadProgressEvent.FINISHED, 100, 10, "a.pdf"));

        // The finished event for this id must produce exactly one DownloadFinishedEvent and
        // dismiss the dialog.
        waitFor(() -> events.size() == 1 && fragments.findFragmentByTag(DownloadProgressDialogFragment.TAG) == null);
        assertEquals("a.pdf", ((DownloadProgressDialogFragment.DownloadFinishedEvent) events.get(0)).getResource().getName());
    }

    @Test
    public void confirmingTheAccountRemovalAsksTheHostToRemoveTheAccount() throws Exception {
        // The account id and the address are handed to the confirmation dialog.
        DeleteAccountConfirmationFragment.newInstance(dora.getAccountId(), "dora@brand1.example")
                .show(fragments, DeleteAccountConfirmationFragment.TAG);
        waitFor(() -> fragments.findFragmentByTag(DeleteAccountConfirmationFragment.TAG) != null);
        button(DeleteAccountConfirmationFragment.TAG, DialogInterface.BUTTON_POSITIVE).callOnClick();

        // Confirming must put the host account into its deletion process; the method reference
        // serves as the polled condition.
        waitFor(host::isInDeleteProcess);
    }

    @Test
    public void theTrashListEmptiesTheTrashAfterAsking() throws Exception {
        // Seeds one file directly into the trash, so the trash list starts with one row.
        servers.restFs.addFile("dora@brand1.example", RestFsServer.TRASH, "old.txt", "text/plain", "x".getBytes(), 1L, 0);
        TrashListFragment trash = new TrashListFragment();
        fragments.beginTransaction().replace(de.web.mobile.android.mail.R.id.module_container, trash, TrashListFragment.TAG).commitNow();
        RecyclerView list = trash.requireView().findViewById(android.R.id.list);
        // The list loads asynchronously; one item means the seeded file arrived.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertTrue(trash.onOptionsItemSelected(new RoboMenuItem(R.id.menu_empty_trash)));
        // The confirmation is added to the trash fragment's child manager under the same tag as
        // the trash fragment itself.
        waitFor(() -> trash.getChildFragmentManager().findFragmentByTag(TrashListFragment.TAG) != null);
        android.widget.Button empty = ((androidx.appcompat.app.AlertDialog) ((DialogFragment) trash.getChildFragmentManager().findFragmentByTag(TrashListFragment.TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        empty.performClick();
        // Zero items after confirming shows the trash was emptied.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    private android.widget.Button button(String tag, int which) {
        // Expects a platform android.app.AlertDialog, as used by the conflict and account-removal
        // dialogs.
        Dialog dialog = ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
        android.widget.Button button = ((AlertDialog) dialog).getButton(which);
        // getButton returns null when the dialog has not created its buttons yet, so this fails
        // early with a clear message.
        assertNotNull(button);
        return button;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks with 50 ms sleeps, about 5 seconds, idling the main looper between
        // checks.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

package com.meltarix.portal.android.onlinestorage.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.ConflictDialogFragment;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.search.search.SearchFragment;
import com.meltarix.portal.android.onlinestorage.service.DownloadQueueTest;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * The folder explorer of a signed-in user's cloud storage, listed from the RestFS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerFragmentTest {

    /**
     * Cast so the tests can reach getHostApi, which the account manager and ComponentProvider
     * need.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Runs once per test, because JUnit creates a new instance for each test method.
     */
    private final StandInServers servers = StandInServers.start(0);

    public ExplorerFragmentTest() throws Exception {
        // Sticky events posted in an earlier test would otherwise be delivered to subscribers
        // registered in this one.
        EventBus.getDefault().removeAllStickyEvents();
        // FileProvider keeps the paths of the first test's data folder; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null); clearing the map
        // makes FileProvider build its paths again from this test's context.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void listsTheRootFolderOpensAFolderGoesBackUpOpensAFileAndTrashesASelectedFile() throws Exception {
        SignedInAccount.create(servers, "dora@brand1.example");
        // addFolder returns the new folder's id, used next as the parent of beach.jpg.
        String photos = servers.restFs.addFolder("dora@brand1.example", RestFsServer.ROOT, "Photos");
        servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "notes.txt", "text/plain", "hi".getBytes(), 1L, 0);
        servers.restFs.addFile("dora@brand1.example", photos, "beach.jpg", "image/jpeg", new byte[3], 1L, 0);
        // The account manager, ComponentProvider and content URIs are set up before the activity
        // and fragment below are created.
        OnlineStorageAccountManager manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        Contract.initBaseUris(app);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExplorerFragment explorer = ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow();
        RecyclerView list = explorer.requireView().findViewById(android.R.id.list);

        // Either order of folder and file is accepted.
        waitFor(() -> names(list).equals(List.of("notes.txt", "Photos")) || names(list).equals(List.of("Photos", "notes.txt")));
        Glide.with(explorer).pauseRequests(); // the thumbnail of beach.jpg stays pending
        // The index in names serves as the adapter position; this holds while the list is
        // unscrolled and every row fits the laid-out height.
        list.findViewHolderForAdapterPosition(names(list).indexOf("Photos")).itemView.performClick();
        waitFor(() -> names(list).equals(List.of("beach.jpg")));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening an image starts MediaBrowserActivity.
        assertEquals(MediaBrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Going back returns to the root, which has two rows again; the Photos row may now be a
        // reused view that held beach.jpg.
        waitFor(() -> names(list).size() == 2);
        Glide.with(explorer).resumeRequests();
        // Waits until no row has a running Glide request, so the drawables checked next are final.
        waitFor(() -> names(list).stream().noneMatch(name -> thumbnailLoading(row(list, name))));
        // the reused row shows its own icon, not the thumbnail that was pending for beach.jpg
        assertEquals(R.drawable.cloud_ic_folder, shadowOf(((ImageView) row(list, "Photos").findViewById(R.id.resource_thumbnail)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cloud_ic_file, shadowOf(((ImageView) row(list, "notes.txt").findViewById(R.id.resource_thumbnail)).getDrawable()).getCreatedFromResId());
        // Opening a text file starts a download first; the viewer is launched only after it
        // finishes.
        row(list, "notes.txt").performClick();
        // Idling lets the click's queued work run, including the service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        // Other services may be started before the download, so started services are consumed
        // until DownloadService's intent is found.
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // Once the download has run, the file is opened with ACTION_VIEW.
        DownloadQueueTest.runOnMainThread(download);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Action and type are joined so one assertion reports both on failure.
        assertEquals(Intent.ACTION_VIEW + " text/plain", opened.getAction() + " " + opened.getType());

        // The long click selects notes.txt, so the trash action applies to that row.
        list.findViewHolderForAdapterPosition(names(list).indexOf("notes.txt")).itemView.performLongClick();
        // onMenuItemClick returns true when it handled the item.
        assertTrue(explorer.onMenuItemClick(new RoboMenuItem(R.id.action_move_to_trash)));
        waitFor(() -> names(list).equals(List.of("Photos")));
    }

    @Test
    public void allFilesUploadsPickedFilesMakesAFolderAndSearchesTheShownFolder() throws Exception {
        SignedInAccount.create(servers, "dora@brand1.example");
        servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "notes.txt", "text/plain", "hi".getBytes(), 1L, 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Goes through the cloud tab instead of adding the fragment directly, so the explorer
        // lives in the tab's child fragment manager.
        activity.findViewById(de.web.mobile.android.mail.R.id.tab_cloud).performClick();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(de.web.mobile.android.mail.R.id.module_container);
        // The tab adds the explorer asynchronously, hence the wait before looking it up.
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExplorerFragment);
        ExplorerFragment explorer = (ExplorerFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = explorer.requireView().findViewById(android.R.id.list);
        waitFor(() -> names(list).equals(List.of("notes.txt")));

        // The picked file has the same name as the existing notes.txt, so importing it shows the
        // conflict dialog.
        File picked = new File(app.getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), "new".getBytes());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_import_document));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the document chooser with the file's URI, as if the user had picked it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> explorer.getChildFragmentManager().findFragmentByTag(ConflictDialogFragment.TAG) != null);

        // The blank name comes first and must be refused with a toast; only "Trips" creates a
        // folder.
        for (String name : List.of("   ", "Trips")) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_new_folder));
            shadowOf(Looper.getMainLooper()).idle();
            // The new-folder dialog is an appcompat AlertDialog in the explorer's child manager
            // under the tag "dialog".
            DialogFragment dialog = (DialogFragment) explorer.getChildFragmentManager().findFragmentByTag("dialog");
            ((EditText) dialog.getDialog().findViewById(R.id.dialog_new_name)).setText(name);
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // isBlank is true for the whitespace-only name, so only that round checks the toast.
            if (name.isBlank()) {
                assertEquals(activity.getString(R.string.cloud_error_empty_name_not_allowed), ShadowToast.getTextOfLatestToast());
            }
        }
        // Two rows, notes.txt and Trips, show that the blank name added nothing.
        waitFor(() -> names(list).size() == 2 && names(list).contains("Trips"));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_search));
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchFragment);
        // Searching from the root passes the root alias as the folder to search.
        assertEquals(SmartDriveCommunicator.getAliases().getRoot(),
                tab.getChildFragmentManager().findFragmentById(R.id.fragment_container).requireArguments().getString("folder_id"));
        activity.onBackPressed();
        // Back must return to the very same explorer instance.
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) == explorer);
    }

    @Test
    public void anEmptyNameIsRefusedWithTheEmptyNameMessageWhetherTheExtensionIsShownOrNot() throws Exception {
        SignedInAccount.create(servers, "dora@brand1.example");
        servers.restFs.addFolder("dora@brand1.example", RestFsServer.ROOT, "Docs");
        servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "liste.txt", "text/plain", "hi".getBytes(), 1L, 0);
        ComponentProvider.init(app, new OnlineStorageAccountManager(app, app.getHostApi()), null, app.getHostApi());
        Contract.initBaseUris(app);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExplorerFragment explorer = ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow();
        RecyclerView list = explorer.requireView().findViewById(android.R.id.list);
        waitFor(() -> names(list).size() == 2);

        // Both a file, whose name has an extension, and a folder are renamed to an empty name.
        for (String name : List.of("liste.txt", "Docs")) {
            row(list, name).performLongClick();
            assertTrue(explorer.onMenuItemClick(new RoboMenuItem(R.id.action_rename)));
            shadowOf(Looper.getMainLooper()).idle();
            // Unlike the new-folder dialog, the rename dialog sits in the activity's manager and
            // is a platform android.app.AlertDialog.
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ResourceNameDialogFragment.TAG);
            ((EditText) dialog.getDialog().findViewById(R.id.dialog_new_name)).setText("");
            ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            row(list, name).performLongClick();
        }

        // The refusal appears as a snackbar, not a toast.
        TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.cloud_error_empty_name_not_allowed), shown.getText().toString());
        // A refresh reloads from the server; both names still listed show that neither rename went
        // through.
        explorer.onRefresh();
        waitFor(() -> names(list).containsAll(List.of("liste.txt", "Docs")));
    }

    private static View row(RecyclerView list, String name) {
        // Expects the name to be in the visible rows; the position comes from names as in the
        // first test.
        return list.findViewHolderForAdapterPosition(names(list).indexOf(name)).itemView;
    }

    private static boolean thumbnailLoading(View row) {
        // Glide keeps the view's current request in this tag; no tag means nothing was requested,
        // and isRunning is true while a load is still in progress.
        Request request = (Request) row.findViewById(R.id.resource_thumbnail).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request != null && request.isRunning();
    }

    public static List<String> names(RecyclerView list) {
        // A layout pass at a fixed size makes the children reflect the adapter's current data;
        // only rows bound within that area are read, in on-screen order.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.resource_name)).getText().toString());
        }
        return names;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 checks with 50 ms sleeps, about 20 seconds, idling the main looper each time
        // so posted work and callbacks run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}

/*
 * Walks a copy through the UI against StandInServers. A signed-in account has a Docs folder and
 * plan.txt at root; ExplorerFragment is shown in HostActivity, the file is long-clicked and copied
 * from the menu. The TargetOperationActivity the explorer starts is built from that same intent,
 * Docs is picked in its target list and confirmed, and the service intent this starts is run by
 * calling QueueWorkerService.onHandleIntent directly. Listing Docs' children on the server then
 * has to show the file; names and waitFor come from ExplorerFragmentTest.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import static com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragmentTest.names;
import static com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * A copy from the explorer picks its target folder in the target list.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetOperationActivityTest {

    private final StandInServers servers = StandInServers.start(0);

    /**
     * The servers field's initializer throws a checked exception, which Java makes every
     * constructor declare.
     */
    public TargetOperationActivityTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void aCopyGoesIntoTheFolderOpenedInTheTargetList() throws Exception {
        SignedInAccount.create(servers, "eve@brand1.example");
        String docs = servers.restFs.addFolder("eve@brand1.example", RestFsServer.ROOT, "Docs");
        servers.restFs.addFile("eve@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "x".getBytes(), 1L, 0);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExplorerFragment explorer = ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
        // commitNow runs the transaction at once, so the explorer's view exists for the lookup
        // below.
        host.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow();
        RecyclerView files = explorer.requireView().findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits until the file's name appears before
        // clicking its row.
        waitFor(() -> names(files).contains("plan.txt"));
        files.findViewHolderForAdapterPosition(names(files).indexOf("plan.txt")).itemView.performLongClick();
        explorer.onMenuItemClick(new RoboMenuItem(R.id.action_copy));
        // peek leaves the intent in place, so getNextStartedActivity below still gets it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);

        TargetOperationActivity target = Robolectric.buildActivity(TargetOperationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TargetResourceListFragment folders = (TargetResourceListFragment) target.getSupportFragmentManager().findFragmentById(R.id.target_list);
        RecyclerView list = folders.requireView().findViewById(android.R.id.list);
        waitFor(() -> names(list).contains("Docs"));
        // Clicking the folder opens it in the target list, which makes its id the target folder.
        list.findViewHolderForAdapterPosition(names(list).indexOf("Docs")).itemView.performClick();
        assertEquals(docs, folders.getTargetFolderId());
        target.findViewById(R.id.target_confirm).performClick();

        Intent work = shadowOf(target).getNextStartedService();
        // The method is looked up on QueueWorkerService itself and made accessible, then invoked
        // on a created service with the intent the confirm started, so the copy runs on this
        // thread.
        Method handle = QueueWorkerService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(QueueWorkerService.class, work).create().get(), work);
        // The \A delimiter makes the scanner's first token the whole response body.
        String children = new Scanner(new URL(servers.baseUrl() + "restfs/eve@brand1.example/resource/" + docs + "?children=true")
                .openStream()).useDelimiter("\\A").next();
        // The body is the failure message, so a failed check prints it.
        assertTrue(children, children.contains("plan.txt"));
    }
}

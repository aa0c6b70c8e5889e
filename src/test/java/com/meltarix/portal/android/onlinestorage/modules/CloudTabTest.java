/*
 * Signs a user in through the host, opens the cloud tab in HostActivity, and reads the texts the
 * module shows in the host's container. The second test opens the trash from the module's drawer,
 * uses the menu's empty-trash action and confirms the dialog. waitFor drains the main looper until
 * a condition holds. texts() measures and lays out a view tree and collects every TextView's text,
 * so the checks read what the lists render.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TrashListFragment;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * A user who signed in taps the host's cloud tab: the module started by the app takes the new
 * account in and lists its cloud storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {

    private final StandInServers servers = StandInServers.start(0);

    /**
     * The field initializer can throw a checked exception, so every constructor must declare it.
     */
    public CloudTabTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theCloudTabListsTheSignedInUsersFiles() throws Exception {
        // The account must exist before the host activity is built.
        SignedInAccount.create(servers, "cleo@brand1.example");
        servers.restFs.addFile("cleo@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "hi".getBytes(), 1L, 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // Clicking the tab loads the cloud module into the host's module container.
        activity.findViewById(R.id.tab_cloud).performClick();

        View container = activity.findViewById(R.id.module_container);
        waitFor(() -> texts(container).contains("plan.txt"));
    }

    @Test
    public void theDrawersTrashListsTheTrashAndEmptiesItAfterAsking() throws Exception {
        SignedInAccount.create(servers, "cleo@brand1.example");
        servers.restFs.addFile("cleo@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "hi".getBytes(), 1L, 0);
        servers.restFs.addFolder("cleo@brand1.example", RestFsServer.TRASH, "Old photos");
        servers.restFs.addFile("cleo@brand1.example", RestFsServer.TRASH, "old.txt", "text/plain", "x".getBytes(), 1L, 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.findViewById(R.id.tab_cloud).performClick();
        View container = activity.findViewById(R.id.module_container);
        waitFor(() -> texts(container).contains("plan.txt"));

        // The drawer's id comes from the module's R, unlike the host ids above.
        activity.findViewById(com.meltarix.portal.android.onlinestorage.module.R.id.drawer_trash).performClick();
        // The trash listing replaces the file list, so plan.txt must disappear.
        waitFor(() -> texts(container).containsAll(List.of("Old photos", "old.txt")) && !texts(container).contains("plan.txt"));
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(com.meltarix.portal.android.onlinestorage.module.R.id.menu_empty_trash));
        // The trash fragment sits in the child manager of the container's fragment, and it shows
        // its confirm dialog in its own child manager under the same tag.
        Fragment trash = activity.getSupportFragmentManager().findFragmentById(R.id.module_container).getChildFragmentManager()
                .findFragmentByTag(TrashListFragment.TAG);
        waitFor(() -> trash.getChildFragmentManager().findFragmentByTag(TrashListFragment.TAG) != null);
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) trash.getChildFragmentManager().findFragmentByTag(TrashListFragment.TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming empties the trash of both the folder and the file.
        waitFor(() -> !texts(container).contains("old.txt") && !texts(container).contains("Old photos"));
    }

    /**
     * Up to 400 rounds of 50 ms, about 20 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The raw ints are read as MeasureSpecs; their mode bits are 0, meaning UNSPECIFIED with
        // sizes 1080 and 1920. Laying out makes lists such as a RecyclerView create child views to
        // read.
        view.measure(1080, 1920);
        view.layout(0, 0, 1080, 1920);
        // Depth first: a TextView, or a subclass such as a Button, adds its text, and a group adds
        // its children's texts in child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

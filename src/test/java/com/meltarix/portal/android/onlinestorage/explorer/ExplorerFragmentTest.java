package com.meltarix.portal.android.onlinestorage.explorer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

/**
 * The folder explorer of a signed-in user's cloud storage, listed from the RestFS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerFragmentTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final StandInServers servers = StandInServers.start(0);

    public ExplorerFragmentTest() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void listsTheRootFolderOpensAFolderGoesBackUpAndTrashesASelectedFile() throws Exception {
        SignedInAccount.create(servers, "dora@brand1.example");
        String photos = servers.restFs.addFolder("dora@brand1.example", RestFsServer.ROOT, "Photos");
        servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "notes.txt", "text/plain", "hi".getBytes(), 1L, 0);
        servers.restFs.addFile("dora@brand1.example", photos, "beach.jpg", "image/jpeg", new byte[3], 1L, 0);
        OnlineStorageAccountManager manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        Contract.initBaseUris(app);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExplorerFragment explorer = ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow();
        RecyclerView list = explorer.requireView().findViewById(android.R.id.list);

        waitFor(() -> names(list).equals(List.of("notes.txt", "Photos")) || names(list).equals(List.of("Photos", "notes.txt")));
        list.findViewHolderForAdapterPosition(names(list).indexOf("Photos")).itemView.performClick();
        waitFor(() -> names(list).equals(List.of("beach.jpg")));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> names(list).size() == 2);

        list.findViewHolderForAdapterPosition(names(list).indexOf("notes.txt")).itemView.performLongClick();
        assertTrue(explorer.onMenuItemClick(new RoboMenuItem(R.id.action_move_to_trash)));
        waitFor(() -> names(list).equals(List.of("Photos")));
    }

    private static List<String> names(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.resource_name)).getText().toString());
        }
        return names;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

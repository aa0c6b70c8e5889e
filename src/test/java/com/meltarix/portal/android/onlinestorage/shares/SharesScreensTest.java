package com.meltarix.portal.android.onlinestorage.shares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity;
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.shares.account.AccountPickerFragment;
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.SharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity;
import com.meltarix.portal.android.onlinestorage.shares.list.external.ExternalSharesFragment;
import com.meltarix.portal.android.onlinestorage.shares.list.internal.InternalSharesFragment;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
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
 * The share screens of a signed-in user against the RestFS stand-in: the shares tabs, a share's
 * settings and another user's share opened by its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SharesScreensTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private StandInServers servers;
    private OnlineStorageAccount dora;

    @Before
    public void signIn() throws Exception {
        servers = StandInServers.start(0);
        // EventBus.getDefault() is one instance for the whole process, so sticky events left by an
        // earlier test would otherwise reach this test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        SignedInAccount.create(servers, "dora@brand1.example");
        // A new manager for each test, registered with ComponentProvider before any screen asks
        // for it.
        OnlineStorageAccountManager manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        // Content URIs are set up for this application before the local store is queried.
        Contract.initBaseUris(app);
        dora = manager.getSelectedAccount();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void sharesTabsListTheUsersSharesAndTheSharesOpenedFromOthers() throws Exception {
        String plan = servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "x".getBytes(), 1L, 0);
        dora.getRestFsClient().performCreateShare(plan, "plan.txt");
        String trip = servers.restFs.addFolder("carol@brand1.example", RestFsServer.ROOT, "Trip");
        // Shared with no pin, so opening it asks for none.
        String hash = servers.restFs.share("carol@brand1.example", trip, null, false);
        // Connects the other user's share to the signed-in account, which the second tab should
        // then list.
        openShare(servers.restFs.osServiceId("carol@brand1.example"), hash);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SharesFragment shares = new SharesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, shares, SharesFragment.TAG).commitNow();
        ViewPager pager = shares.requireView().findViewById(R.id.view_pager);
        // The pager creates its tab fragments only once it is measured and laid out.
        pager.measure(1080, 1920);
        pager.layout(0, 0, 1080, 1920);

        // list() throws rather than returning false when the tab has no view, so the tab fragment
        // must already exist at the first check.
        waitFor(() -> names(list(shares, InternalSharesFragment.class)).contains("plan.txt"));
        // Switching to the second tab shows the shares opened from other users.
        pager.setCurrentItem(1);
        waitFor(() -> names(list(shares, ExternalSharesFragment.class)).contains("Trip"));
    }

    @Test
    public void shareSettingsShareTheFileWithTheLinkOfThePacAndStopSharing() throws Exception {
        SignedInAccount.useSignIn(servers);
        String plan = servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "x".getBytes(), 1L, 0);
        // Syncs the root so ResourceHelper can load the file for the intent extra.
        dora.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        Intent intent = new Intent(app, ShareDetailActivity.class)
                .putExtra("resource", new ResourceHelper(app).getResourceById(plan, dora.getAccountId()));
        ShareDetailActivity activity = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
        TextView url = activity.findViewById(R.id.share_detail_url);

        // A share link starts with the server's base URL, "@" and the owner's service id; the hash
        // after the slash varies.
        String link = servers.baseUrl() + "@" + servers.restFs.osServiceId("dora@brand1.example") + "/";
        waitFor(() -> url.getText().toString().startsWith(link));
        // By the time the link shows, the screen has created the share on the server.
        assertTrue(dora.getRestFsClient().performGetShare(plan) != null);
        activity.findViewById(R.id.share_detail_stop).performClick();
        // Stopping the share finishes the screen; after that the share is gone from the server.
        waitFor(activity::isFinishing);
        assertEquals(null, dora.getRestFsClient().performGetShare(plan));
    }

    @Test
    public void sharingPickerMakesAFoldersLinkAndSendsItToTheChosenApp() throws Exception {
        SignedInAccount.useSignIn(servers);
        String trip = servers.restFs.addFolder("dora@brand1.example", RestFsServer.ROOT, "Trip");
        dora.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        // A minimal fake chat app, which the picker should list as the only app handling
        // plain-text sends.
        ResolveInfo chat = new ResolveInfo();
        chat.nonLocalizedLabel = "Chat";
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers the fake app in Robolectric's package manager as a handler of ACTION_SEND with
        // type text/plain.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        Intent intent = new Intent(app, SharingPickerActivity.class)
                .putExtra("resource", new ResourceHelper(app).getResourceById(trip, dora.getAccountId()));
        SharingPickerActivity activity = Robolectric.buildActivity(SharingPickerActivity.class, intent).setup().get();
        TextView url = activity.findViewById(R.id.picker_url);
        ViewGroup apps = activity.findViewById(R.id.picker_apps);

        // Waits until the link shows and exactly one app entry is listed.
        waitFor(() -> url.getText().toString().startsWith(servers.baseUrl() + "@") && apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's record.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        // The app receives exactly the link shown on screen as the shared text.
        assertEquals(url.getText().toString(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theExplorersSelectionOpensTheSharingPickerAndTheCopyTarget() throws Exception {
        // The file exists only on the server; the explorer must load it itself before it is
        // listed.
        servers.restFs.addFile("dora@brand1.example", RestFsServer.ROOT, "plan.txt", "text/plain", "x".getBytes(), 1L, 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExplorerFragment explorer = ExplorerFragment.Companion.newInstance(ExplorerFragment.ExplorerType.EXPLORER);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow();
        RecyclerView list = explorer.requireView().findViewById(android.R.id.list);
        waitFor(() -> names(list).contains("plan.txt"));

        // A long click on the row selects the file, which the menu actions then act on.
        list.findViewHolderForAdapterPosition(names(list).indexOf("plan.txt")).itemView.performLongClick();
        explorer.onMenuItemClick(new RoboMenuItem(R.id.action_edit_share));
        // peekNextStartedActivity leaves the intent in place so the next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SharingPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(names(list).indexOf("plan.txt")).itemView.performLongClick();
        explorer.onMenuItemClick(new RoboMenuItem(R.id.action_copy));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TargetOperationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareLinkOfAnotherUserAsksForThePinListsTheShareAndConnectsIt() throws Exception {
        String trip = servers.restFs.addFolder("carol@brand1.example", RestFsServer.ROOT, "Trip");
        // A 3-byte file inside the folder is what the share's listing must show.
        servers.restFs.addFile("carol@brand1.example", trip, "beach.jpg", "image/jpeg", new byte[3], 1L, 0);
        // Shared with pin 1234, which the PIN dialog waits for.
        String hash = servers.restFs.share("carol@brand1.example", trip, "1234", false);
        Uri link = Uri.parse(servers.baseUrl() + "@" + servers.restFs.osServiceId("carol@brand1.example") + "/" + hash);
        ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // The PIN dialog lives in the share fragment's child fragment manager, so the test waits
        // for both the fragment and the dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExternalShareFragment
                && ((ExternalShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().findFragmentByTag("SharePinDialogFragment") != null);
        ExternalShareFragment share = (ExternalShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Passes the pin straight to the fragment rather than typing it into the dialog.
        share.onPinEntered("1234");
        // After the pin, the list shows exactly the folder's content.
        waitFor(() -> names(share.requireView().findViewById(android.R.id.list)).equals(List.of("beach.jpg")));
        // Opening the share also connects it to the signed-in account.
        waitFor(() -> names(dora).contains("Trip"));
    }

    @Test
    public void aWritableShareOfAnotherUserTakesANewFolder() throws Exception {
        String trip = servers.restFs.addFolder("carol@brand1.example", RestFsServer.ROOT, "Trip");
        // The share is made writable here, the case in which the fragment shows its add button.
        String hash = servers.restFs.share("carol@brand1.example", trip, null, true);
        Uri link = Uri.parse(servers.baseUrl() + "@" + servers.restFs.osServiceId("carol@brand1.example") + "/" + hash);
        ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExternalShareFragment);
        ExternalShareFragment share = (ExternalShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> share.requireView().findViewById(R.id.fab).getVisibility() == android.view.View.VISIBLE);

        // The add button opens a bottom sheet; choosing its new-folder entry opens the name
        // dialog.
        share.requireView().findViewById(R.id.fab).performClick();
        waitFor(() -> share.getChildFragmentManager().findFragmentByTag("ActionBottomSheetDialogFragment") != null);
        share.onClickBottomSheet(R.id.menu_new_folder);
        waitFor(() -> share.getChildFragmentManager().findFragmentByTag("ResourceNameDialogFragment") != null);
        // The name dialog is a DialogFragment among the share fragment's child fragments; its
        // Dialog holds the name field and the OK button.
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) share.getChildFragmentManager()
                .findFragmentByTag("ResourceNameDialogFragment")).getDialog();
        ((TextView) dialog.findViewById(com.meltarix.portal.android.onlinestorage.module.cloudcore.R.id.dialog_new_name)).setText("Photos");
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> names(share.requireView().findViewById(android.R.id.list)).equals(List.of("Photos")));
    }

    @Test
    public void aShareLinkFittingTwoAccountsAsksWhichOneOpensIt() throws Exception {
        SignedInAccount.create(servers, "eve@brand1.example");
        // The manager was built before the second account existed, so it is told about the host's
        // second account directly.
        ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().onAccountAdded(app.getHostApi().getAccountsList().get(1));
        String trip = servers.restFs.addFolder("carol@brand1.example", RestFsServer.ROOT, "Trip");
        Uri link = Uri.parse(servers.baseUrl() + "@" + servers.restFs.osServiceId("carol@brand1.example") + "/"
                + servers.restFs.share("carol@brand1.example", trip, null, false));
        ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // With two signed-in accounts able to open the link, the account picker is shown first,
        // tagged by its class name.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AccountPickerFragment.class.getName()) != null);
        // Choosing the originally signed-in account lets the share fragment load.
        activity.onAccountSelected(dora.getAccountId());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExternalShareFragment);
    }

    private void openShare(String owner, String hash) throws Exception {
        Uri link = Uri.parse(servers.baseUrl() + "@" + owner + "/" + hash);
        // Only setup is needed; the share is connected while the activity loads it.
        Robolectric.buildActivity(ExternalShareActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // Waits for exactly one connected share, so this fits only an account that had none
        // connected before.
        waitFor(() -> names(dora).size() == 1);
    }

    private static List<String> names(OnlineStorageAccount account) {
        List<String> names = new ArrayList<>();
        try {
            // getAsBoolean cannot throw checked exceptions, so a failing server call becomes an
            // AssertionError instead.
            account.getRestFsClient().performGetConnectedShares().forEach(share -> names.add(share.name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    private static RecyclerView list(SharesFragment shares, Class<?> tab) {
        for (androidx.fragment.app.Fragment fragment : shares.getChildFragmentManager().getFragments()) {
            // A pager may hold a tab fragment whose view is not created yet; only a fragment with
            // a view has a list.
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.requireView().findViewById(R.id.recycler_view);
            }
        }
        // Thrown from inside waitFor's condition, this fails the test at once instead of being
        // retried.
        throw new AssertionError("No " + tab.getSimpleName());
    }

    private static List<String> names(RecyclerView list) {
        // Lays out first so rows are bound; only rows that fit in the 1080 by 1920 frame are
        // children and get counted.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.resource_name)).getText().toString());
        }
        return names;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of idling the main looper and sleeping 50 ms, about five seconds of
        // waiting.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition still false after the last round fails
        // the test.
        assertTrue(condition.getAsBoolean());
    }
}

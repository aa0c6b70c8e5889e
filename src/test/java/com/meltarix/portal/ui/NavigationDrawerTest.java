package com.meltarix.portal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.cocosconfig.network.SmartInboxJson;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity;
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity;
import com.meltarix.portal.ui.maillist.view.MailListFragment;
import com.meltarix.portal.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own servers, and
     * stop() releases them after that test.
     */
    private final StandInServers servers = startServers();

    /**
     * StandInServers.start declares IOException, so rethrowing it unchecked lets the field
     * initializer call it without a constructor that declares the exception; a failed start still
     * fails the test.
     */
    private static StandInServers startServers() {
        try {
            return StandInServers.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Runs the condition for up to about 10 seconds. Each round idles the main looper so that
     * posted UI work runs, then sleeps 20 ms so that background threads can progress. The final
     * assertTrue checks the condition once more and fails the test if it never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * ListView only creates child views for laid-out positions, so this sees rows only after
     * layOut. Rows without a folder_name view are skipped, so the count can be lower than
     * getChildCount().
     */
    private static List<String> folderNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.folder_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static ListView layOut(HostActivity activity) {
        ListView list = activity.findViewById(R.id.navigation_drawer_list);
        // The list is measured at exactly 300 by 2000 pixels and then laid out, so the ListView
        // creates its child rows without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 2000);
        return list;
    }

    @Test
    public void theDrawerListsTheAccountsFoldersSelectsOneRefreshesAndOpensItsScreens() throws Exception {
        Account account = SignedInAccount.create(servers, "anna@example.com");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Layout is redone on each poll because rows that arrive later only get views after a new
        // layout pass.
        await(() -> folderNames(layOut(activity)).size() == 2);
        ListView list = layOut(activity);
        assertEquals(List.of("Inbox", "Trash"), folderNames(list));
        // firstText walks the header view depth first, because the account address is read from
        // its first TextView rather than from a view with a known id.
        assertEquals("anna@example.com", firstText(activity.findViewById(R.id.account_fragment_header_view)));

        // selecting the trash shows its mails in the mail list and tracks the list
        MailListFragment mails = (MailListFragment) activity.getCurrentMainFragment();
        // Position 2 is used as the clicked child, as the position and for its item id. The mail
        // list fragment must then report that same id as its folder.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals(list.getItemIdAtPosition(2), mails.getFolderId());
        // Only the prefix of the newest tracked pixel is checked, so any mail list pixel counts.
        assertTrue(Tracker.getTrackedPixels().get(Tracker.getTrackedPixels().size() - 1).startsWith("maillist."));

        // a folder made on the server comes with the refresh, listed once all folders are shown
        servers.mail.mailbox("anna@example.com").addFolder(7, "Projects", "FOLDER");
        // The refresh click starts the reload. The click on the footer text's parent view expands
        // the list, so that the new folder gets a row, and the footer then reads "Fewer folders".
        activity.findViewById(R.id.image_refresh_folders).performClick();
        ((View) activity.findViewById(R.id.txtFolderListFooter).getParent()).performClick();
        await(() -> folderNames(layOut(activity)).contains("Projects"));
        assertEquals("Fewer folders", ((TextView) activity.findViewById(R.id.txtFolderListFooter)).getText().toString());
        assertTrue(Tracker.getTrackedPixels().contains("folder.refresh"));

        activity.findViewById(R.id.image_manage_folders).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the settings check
        // later sees the next started activity.
        Intent management = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderManagementActivity.class.getName(), management.getComponent().getClassName());
        assertNotNull(ComponentProvider.getApplicationComponent().getPreferences().getAccount(account.getId()));

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.drawer_toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search in child order that returns the text of the first TextView found, or null
     * if the subtree holds none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void smartInboxEntriesFollowTheConfigAndTheAccountsPermissionsAndTheWizardStartsWhenDue() throws Exception {
        Account account = SignedInAccount.create(servers, "ben@example.com");
        // The same document is persisted on every config block, and only its smart inbox slot is
        // filled. The brand list in that slot holds only this account's brand.
        ComponentProvider.getApplicationComponent().getConfigBlocks().forEach(block -> block.persistConfiguration(new ConfigDocument(
                null, null, null, new SmartInboxJson(false, true, false, false, false, false, true, true, true, true,
                        true, true, true, true, 1, List.of(account.getBrand())), null, null, null, null, null, null, null, null, null, null, null, null, null, null)));

        // no category granted yet: the wizard is due, on start and as the drawer's teaser
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The wizard is started asynchronously. peekNextStartedActivity waits for it without
        // taking it off the queue, and the next line takes it off.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), wizard.getComponent().getClassName());
        await(() -> activity.findViewById(R.id.navigation_drawer_smart_inbox_wizard_clickable_area).getVisibility() == View.VISIBLE);

        // granted: the categories show and the teaser goes
        account.storeSmartInboxPermissions(true, true);
        // A new activity is built after the permissions are stored, so the drawer is set up from
        // the updated account state.
        HostActivity granted = Robolectric.buildActivity(HostActivity.class).setup().get();
        await(() -> granted.findViewById(R.id.my_newsletter_title_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, granted.findViewById(R.id.my_orders_title_textview).getVisibility());
        // Once permissions are granted, the wizard teaser area is hidden.
        assertEquals(View.GONE, granted.findViewById(R.id.navigation_drawer_smart_inbox_wizard_clickable_area).getVisibility());
    }
}

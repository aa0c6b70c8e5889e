package com.meltarix.portal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.database.sql.AccountView;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.cocosconfig.network.SmartInboxJson;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.evernotejob.MailSyncJob;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.maillist.view.MailListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailFoldersTest {

    /**
     * Each test gets its own servers, which stop() shuts down after the test.
     */
    private final StandInServers servers = StandInServers.start(0);
    private final FolderProviderClient folders = new FolderProviderClient(RuntimeEnvironment.getApplication());

    /**
     * Java lets field initializers throw checked exceptions only if every constructor declares
     * them, hence this empty constructor.
     */
    public MailFoldersTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * This polls until the condition holds or 10 s pass, running main-looper work and sleeping 20
     * ms each round. The final assert fails if the condition still does not hold.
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
     * A ListView creates its row views only when measured and laid out. An exact 300 by 2000 pixel
     * size gives the drawer room for all its rows, so getChildCount reflects them.
     */
    private static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 2000);
        return list;
    }

    @Test
    public void theSyncedFoldersKeepTheirTypesSoATappedTrashIsTrackedAsDeletedAndOwnFoldersCountAsUnread() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("cleo@example.com");
        // The server's SPAM, ARCHIVE and FOLDER kinds are expected to become local types 5, 8 and
        // 7, as checked below.
        box.addFolder(3, "Spam", "SPAM");
        box.addFolder(4, "Archive", "ARCHIVE");
        box.addFolder(5, "Projects", "FOLDER");
        box.addMail(5, "p1", "ann@example.com", "Plan", 1000, "the plan");
        box.addMail(3, "s1", "ads@example.com", "Offer", 1000, "buy");
        Account account = SignedInAccount.create(servers, "cleo@example.com");
        new MailSyncJob().syncAccounts();
        // the account's unread mails: the own folder's, not the spam's
        try (Cursor accounts = RuntimeEnvironment.getApplication().getContentResolver().query(MailProvider.getUri(RuntimeEnvironment.getApplication(),
                AccountView.VIEW_NAME), null, "_id = ?", new String[]{String.valueOf(account.getId())}, null)) {
            assertTrue(accounts.moveToFirst());
            // One unread mail is counted: p1 in Projects. s1 in Spam is not counted.
            assertEquals(1, accounts.getInt(accounts.getColumnIndexOrThrow(AccountView.UNREAD_NUMBER)));
        }
        assertEquals("Spam", folders.getMailFolderByType(account.getId(), 5).getName());
        assertEquals("Archive", folders.getMailFolderByType(account.getId(), 8).getName());
        assertEquals("Projects", folders.getMailFolderByType(account.getId(), 7).getName());

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The drawer is laid out on every check, because its rows appear only after the folders
        // load and a layout pass runs.
        await(() -> layOut(activity.findViewById(R.id.navigation_drawer_list)).getChildCount() > 2);
        ListView list = layOut(activity.findViewById(R.id.navigation_drawer_list));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // Row 2 of the drawer opens the folder of type 3 in the main fragment.
        assertEquals(folders.getMailFolderByType(account.getId(), 3).getId(), ((MailListFragment) activity.getCurrentMainFragment()).getFolderId());
        // The tap's pixel is the most recently tracked one.
        assertEquals("maillist.deleted", Tracker.getTrackedPixels().get(Tracker.getTrackedPixels().size() - 1));
    }

    @Test
    public void aGrantedSmartInboxGetsItsCategoryFoldersWhichTheSyncFillsAndTheDrawerOpens() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("dina@example.com");
        // The Archive folder is marked unsynced on the server; the newsletter-tagged mail is
        // placed in it.
        box.addFolder(3, "Archive", "ARCHIVE").synced = false;
        box.addMail(3, "n1", "news@example.com", "Weekly news", 1000, "news").tag("@NEWSLETTER");
        box.addMail(1, "i1", "bob@example.com", "Lunch", 2000, "noon");
        Account account = SignedInAccount.create(servers, "dina@example.com");
        // The server grants Smart Inbox to this account.
        servers.permissions.grant("dina@example.com", "SI_SMART_INBOX", true);
        // Every config block persists the same document. Its only non-null part is the Smart Inbox
        // config, which lists the account's brand.
        ComponentProvider.getApplicationComponent().getConfigBlocks().forEach(block -> block.persistConfiguration(new ConfigDocument(
                null, null, null, new SmartInboxJson(false, true, false, false, false, false, true, true, true, true,
                        true, true, true, true, 1, List.of(account.getBrand())), null, null, null, null, null, null, null, null, null, null, null, null, null, null)));

        // the first run's daily calls find the grant, the next run syncs the category folders
        new MailSyncJob().syncAccounts();
        // After the first sync, a folder of each category type 9, 10, 12, 13 and 14 exists.
        for (int type : new int[]{9, 10, 12, 13, 14}) {
            assertEquals(type, folders.getMailFolderByType(account.getId(), type).getType());
        }
        new MailSyncJob().syncAccounts();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The drawer's newsletter entry becomes visible only once the category folders exist, so
        // the test waits for it before tapping.
        await(() -> activity.findViewById(R.id.my_newsletter_title_textview).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.my_newsletter_title_textview).performClick();
        MailListFragment mails = (MailListFragment) activity.getCurrentMainFragment();
        // The newsletter entry opens the type 10 folder.
        assertEquals(folders.getMailFolderByType(account.getId(), 10).getId(), mails.getFolderId());
        ListView list = mails.requireView().findViewById(R.id.list);
        // Header rows are excluded, so exactly one mail must be listed, and column 1 of the cursor
        // must read "Weekly news". That is the tagged mail from the unsynced Archive folder; the
        // inbox's Lunch mail is not listed.
        await(() -> list.getCount() - list.getHeaderViewsCount() == 1
                && "Weekly news".equals(((android.database.Cursor) list.getItemAtPosition(list.getHeaderViewsCount())).getString(1)));
    }
}

package com.meltarix.portal.ui.maillist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.cocosconfig.network.SmartInboxJson;
import com.meltarix.portal.evernotejob.MailSyncJob;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailListLoadMoreTest {

    private final StandInServers servers = StandInServers.start(0);

    /**
     * The field initializer calls StandInServers.start, which may throw a checked exception. Java
     * allows that only when every constructor declares it, so this empty constructor is there for
     * its throws clause.
     */
    public MailListLoadMoreTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Polls for up to 10 000 ms, idling the main looper and sleeping 20 ms each round. It then
     * asserts the condition once more, so a timeout fails the test instead of letting it carry on.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theInboxScrolledToItsEndLoadsOlderPagesPastNewslettersStoredByTheirCategoryUntilTheServerHasNone() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("emil@example.com");
        // The dates keep the three groups apart: regular mails get 2000 to 2049, newsletters 1000
        // to 1049 and the old mails 500 to 509. When newest come first, the old mails sort below
        // both other groups.
        for (int i = 0; i < 50; i++) {
            box.addMail(1, "m" + i, "a@example.com", "Mail " + i, 2000 + i, "text");
            box.addMail(1, "n" + i, "news@example.com", "News " + i, 1000 + i, "news").tag("@NEWSLETTER");
        }
        for (int i = 0; i < 10; i++) {
            box.addMail(1, "o" + i, "a@example.com", "Old " + i, 500 + i, "text");
        }
        Account account = SignedInAccount.create(servers, "emil@example.com");
        servers.permissions.grant("emil@example.com", "SI_SMART_INBOX", true);
        // Every config block persists the same document, in which only the Smart Inbox section is
        // set and its list holds the account's brand.
        ComponentProvider.getApplicationComponent().getConfigBlocks().forEach(block -> block.persistConfiguration(new ConfigDocument(
                null, null, null, new SmartInboxJson(false, true, false, false, false, false, true, true, true, true,
                        true, true, true, true, 1, List.of(account.getBrand())), null, null, null, null, null, null, null, null, null, null, null, null, null, null)));
        // the first run finds the grant, the second stores the newsletters through their category
        new MailSyncJob().syncAccounts();
        new MailSyncJob().syncAccounts();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = ((MailListFragment) activity.getCurrentMainFragment()).requireView().findViewById(R.id.list);
        // Header rows are subtracted, so only mail rows are counted.
        await(() -> list.getCount() - list.getHeaderViewsCount() == 100);
        // the next two pages hold only stored newsletters, the third the old mails
        list.setSelection(list.getCount() - 1);
        // Selecting the last row reaches the end of the list. The count must then grow by exactly
        // ten, the number of Old mails, while the pages fetched in between add no rows.
        await(() -> list.getCount() - list.getHeaderViewsCount() == 110);
        // Column 1 of the cursor is compared with a subject. "Old 0" has the lowest date of all,
        // 500, so it is expected as the very last row.
        assertEquals("Old 0", ((Cursor) list.getItemAtPosition(list.getCount() - 1)).getString(1));
    }
}

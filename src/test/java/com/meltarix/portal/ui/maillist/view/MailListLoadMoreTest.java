package com.meltarix.portal.ui.maillist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.meltarix.portal.evernotejob.MailSyncJob;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailListLoadMoreTest {

    private final StandInServers servers = StandInServers.start(0);

    public MailListLoadMoreTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theInboxScrolledToItsEndShowsTheNextPageFromTheServer() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("emil@example.com");
        for (int i = 0; i < 60; i++) {
            box.addMail(1, "m" + i, "a@example.com", "Mail " + i, 1000 + i, "text");
        }
        SignedInAccount.create(servers, "emil@example.com");
        new MailSyncJob().syncAccounts();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = ((MailListFragment) activity.getCurrentMainFragment()).requireView().findViewById(R.id.list);
        await(() -> list.getCount() - list.getHeaderViewsCount() == 50);
        list.setSelection(list.getCount() - 1);
        await(() -> list.getCount() - list.getHeaderViewsCount() == 60);
        assertEquals("Mail 0", ((Cursor) list.getItemAtPosition(list.getCount() - 1)).getString(1));
    }
}

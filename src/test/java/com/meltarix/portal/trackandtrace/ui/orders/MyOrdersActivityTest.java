package com.meltarix.portal.trackandtrace.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    private final StandInServers servers = StandInServers.start(0);

    public MyOrdersActivityTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void eachOrderShowsItsMerchant() throws Exception {
        Account account = SignedInAccount.create(servers, "jana@example.com");
        servers.trackAndTrace.addOrder("jana@example.com", "o1", "Shop 1", "m1", "s1");
        servers.trackAndTrace.addOrder("jana@example.com", "o2", "Shop 2", "m2", "s2");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("accountId", account.getId());
        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getCount() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Set<Object> merchants = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            merchants.add(list.getItemAtPosition(i));
        }
        assertEquals(Set.of("Shop 1", "Shop 2"), merchants);
    }
}

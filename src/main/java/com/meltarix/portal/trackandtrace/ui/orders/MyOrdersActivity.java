package com.meltarix.portal.trackandtrace.ui.orders;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.trackandtrace.network.responses.Order;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.modulecommunicators.TrackAndTraceV2NetworkCommunicator;
import com.meltarix.portal.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The account's active orders from the Track &amp; Trace service (extra "accountId").
 */
public class MyOrdersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail2_list_screen);
        setupToolbar();
        setTitle(R.string.my_orders_title);
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        Account account = ComponentProvider.getApplicationComponent().getPreferences()
                .getAccount(getIntent().getLongExtra("accountId", -1));
        if (account == null) {
            finish();
            return;
        }
        new Thread(() -> {
            List<String> orders = loadOrders(account);
            runOnUiThread(() -> adapter.addAll(orders));
        }).start();
    }

    private List<String> loadOrders(Account account) {
        try {
            TrackAndTraceV2NetworkCommunicator communicator = new TrackAndTraceV2NetworkCommunicator(
                    new MailCommunicatorProvider().getMailCommunicator(account.getUuid()), () -> "trackandtrace");
            communicator.initService(this);
            List<String> orders = new ArrayList<>();
            for (Order order : communicator.requestOrders(new ArrayList<>(Collections.singletonList("ACTIVE"))).body().getOrders()) {
                orders.add(order.getMerchant() == null ? order.getOrderId() : order.getMerchant());
            }
            return orders;
        } catch (Exception e) {
            Timber.w(e, "Orders not loaded");
            return Collections.emptyList();
        }
    }

    @Override
    public String getScreenName() {
        return "myorders";
    }
}

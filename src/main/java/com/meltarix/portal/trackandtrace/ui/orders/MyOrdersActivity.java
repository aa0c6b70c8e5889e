/*
 * Lists the account's active and archived orders, each row with its shipments and a button that
 * archives or restores it. load runs on a background thread: it creates the communicator once and
 * keeps it, runs an optional change, then fetches and converts the orders. The UI thread then
 * refills the adapter. A failed change or fetch shows a toast and leaves the shown list as it was.
 * The activity is the ShipmentViews' callback, opening carrier links and logging history toggles.
 */
package com.meltarix.portal.trackandtrace.ui.orders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.modulecommunicators.TrackAndTraceV2NetworkCommunicator;
import com.meltarix.portal.trackandtrace.OrderConverter;
import com.meltarix.portal.trackandtrace.OrderRepresentation;
import com.meltarix.portal.trackandtrace.ShipmentRepresentation;
import com.meltarix.portal.trackandtrace.TrackAndTraceOrders;
import com.meltarix.portal.trackandtrace.views.ShipmentView;
import com.meltarix.portal.trackandtrace.views.ShipmentViewData;
import com.meltarix.portal.ui.BaseActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The account's orders from the Track &amp; Trace service (extra "accountId"), each with its
 * shipments; an active order can be archived, an archived one restored.
 */
public class MyOrdersActivity extends BaseActivity implements ShipmentView.Callback {

    /**
     * Holds the orders last loaded; each successful load replaces them all.
     */
    private ArrayAdapter<OrderRepresentation> adapter;
    /**
     * Created on the first load's background thread and reused by every later load and change.
     */
    private TrackAndTraceV2NetworkCommunicator communicator;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        setupToolbar();
        setTitle(R.string.my_orders_title);
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<OrderRepresentation>(this, 0) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Each call builds a new row for the item rather than reusing convertView.
                return orderRow(getItem(position));
            }
        };
        list.setAdapter(adapter);
        Account account = ComponentProvider.getApplicationComponent().getPreferences()
                .getAccount(getIntent().getLongExtra("accountId", -1));
        if (account == null) {
            finish();
            return;
        }
        // Stored before load starts, since its thread reads this field to build the communicator.
        this.account = account;
        load(null);
    }

    /**
     * Runs the change (archive, restore) first, if any, then lists the orders again.
     */
    private void load(Runnable change) {
        new Thread(() -> {
            List<OrderRepresentation> orders;
            try {
                if (communicator == null) {
                    communicator = new TrackAndTraceV2NetworkCommunicator(
                            new MailCommunicatorProvider().getMailCommunicator(account.getUuid()), () -> "trackandtrace");
                    communicator.initService(this);
                }
                // The change runs before the fetch so that the list which follows already reflects
                // the archive or restore.
                if (change != null) {
                    change.run();
                }
                orders = new OrderConverter().convertOrderToViewRepresentation(new TrackAndTraceOrders(communicator)
                        .withVisibility(Arrays.asList(TrackAndTraceOrders.ACTIVE, TrackAndTraceOrders.ARCHIVED)));
            } catch (Exception e) {
                Timber.w(e, "Orders not loaded");
                orders = null;
            }
            // A final copy, because the lambda below may only capture an effectively final
            // variable.
            List<OrderRepresentation> loaded = orders;
            runOnUiThread(() -> {
                if (loaded == null) {
                    // The message separates a failed first load from a failed change; a change
                    // whose call throws and one whose later fetch fails both report not changed.
                    Toast.makeText(this, change == null ? R.string.my_orders_not_loaded : R.string.my_orders_not_changed,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                adapter.clear();
                adapter.addAll(loaded);
            });
        }).start();
    }

    private View orderRow(OrderRepresentation order) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 24, 32, 24);
        TextView shop = new TextView(this);
        // Orders without a shop name show their id instead.
        shop.setText(order.getShopName() == null ? order.getOrderId() : order.getShopName());
        row.addView(shop);
        List<ShipmentRepresentation> shipments = order.getShipments();
        for (int i = 0; i < shipments.size(); i++) {
            row.addView(new ShipmentView(this, this, new ShipmentViewData(shipments.get(i), shipments.size() > 1, i == shipments.size() - 1)));
        }
        Button visibility = new Button(this);
        // A visible order gets the archive action and a hidden one the restore action, both on
        // this label and in the call below.
        visibility.setText(order.getOrderVisibility() ? R.string.my_orders_archive : R.string.my_orders_restore);
        visibility.setOnClickListener(v -> load(() -> {
            try {
                if (order.getOrderVisibility()) {
                    communicator.archiveOrder(order.getOrderId());
                } else {
                    communicator.restoreOrder(order.getOrderId());
                }
            } catch (Exception e) {
                Timber.w(e, "Order %s not changed", order.getOrderId());
                // Runnable cannot throw checked exceptions, so the failure is rethrown unchecked
                // for load's catch, which then skips the reload and shows the not changed toast.
                throw new RuntimeException(e);
            }
        }));
        row.addView(visibility);
        return row;
    }

    @Override
    public void onCarrierLinkClicked(String uri, String carrier) {
        // A null link is ignored.
        if (uri != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    // the view shows and hides the parcel's history itself, its steps came with the order
    @Override
    public void onShowHistoryViewPressed(ShipmentView shipmentView, ShipmentViewData shipmentViewData) {
        Timber.d("History of a %s parcel shown", shipmentViewData.getShipment().getCarrier());
    }

    @Override
    public void onHideHistoryViewPressed(ShipmentView shipmentView) {
        Timber.d("Parcel history hidden");
    }

    @Override
    public boolean isRemoteRequestFinished() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "myorders";
    }
}

/*
 * Runs the ad-free purchase screen and returns its outcome to the caller as an activity result.
 * The injected factory creates the view model, and the purchase button asks that view model to
 * buy. Each value the view model posts is tracked, shown in the status text and written into the
 * result intent, together with the caller's campaign extra and the sku.
 */
package com.meltarix.portal.ui.iapPurchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The ad-free purchase. Its result carries iap_success, iap_purchase_token, iap_campaign (the
 * caller's extra of that name) and iap_sku.
 */
public class IAPPurchaseActivity extends BaseActivity {
    public static final String EXTRA_SUCCESS = "iap_success";
    public static final String EXTRA_PURCHASE_TOKEN = "iap_purchase_token";
    public static final String EXTRA_CAMPAIGN = "iap_campaign";
    public static final String EXTRA_SKU = "iap_sku";

    @Inject
    IAPPurchaseViewModelFactory viewModelFactory;
    @Inject
    IAPTrackerHelper iapTrackerHelper;

    private IAPPurchaseViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the @Inject fields are already set while the
        // base class's onCreate runs.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_iap_purchase);
        setupToolbar();
        setTitle(R.string.settings_adfree_title);
        // The ViewModelProvider keeps the same view model across configuration changes. LiveData
        // then redelivers the last result to the new observer, which sets the activity result
        // again.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(IAPPurchaseViewModel.class);
        TextView status = findViewById(R.id.iap_status);
        // Runs once for each posted result, so a later purchase attempt replaces both the status
        // text and the activity result.
        viewModel.getPurchaseResult().observe(this, success -> {
            iapTrackerHelper.trackPurchaseResult(success);
            status.setText(success ? R.string.iap_purchase_done : R.string.iap_purchase_failed);
            // RESULT_OK only when success is true. The campaign is the one the launching intent
            // carried, or null when it had none.
            setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent()
                    .putExtra(EXTRA_SUCCESS, success)
                    .putExtra(EXTRA_PURCHASE_TOKEN, (String) null)
                    .putExtra(EXTRA_CAMPAIGN, getIntent().getStringExtra(EXTRA_CAMPAIGN))
                    .putExtra(EXTRA_SKU, viewModel.getPurchasedSku()));
        });
        // The click is tracked before purchase(), so the click event comes before the result event
        // that purchase() triggers.
        findViewById(R.id.iap_purchase).setOnClickListener(view -> {
            iapTrackerHelper.trackPurchaseClicked();
            viewModel.purchase();
        });
        // A null state means a first start. After a rotation the screen is not tracked as shown
        // again.
        if (savedInstanceState == null) {
            iapTrackerHelper.trackShown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen and leaves the last result that was set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "iap_purchase";
    }
}

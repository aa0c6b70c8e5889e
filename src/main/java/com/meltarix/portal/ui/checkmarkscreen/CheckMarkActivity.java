/*
 * Shows a purchase confirmation screen. Its text is a formatted string naming the product from the
 * sku extra, and its done button closes the screen.
 */
package com.meltarix.portal.ui.checkmarkscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

/**
 * Confirms a completed purchase.
 */
public class CheckMarkActivity extends BaseActivity {
    static final String EXTRA_PURCHASE_TOKEN = "purchase_token";
    static final String EXTRA_CAMPAIGN = "campaign";
    static final String EXTRA_SKU = "sku";

    public static Intent getIntent(Context context, String purchaseToken, String campaign, String sku) {
        return new Intent(context, CheckMarkActivity.class).putExtra(EXTRA_PURCHASE_TOKEN, purchaseToken)
                .putExtra(EXTRA_CAMPAIGN, campaign).putExtra(EXTRA_SKU, sku);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_mark);
        // A missing sku extra falls back to the generic product name inside the same format
        // string.
        String sku = getIntent().getStringExtra(EXTRA_SKU);
        ((TextView) findViewById(R.id.check_mark_text)).setText(getString(R.string.check_mark_purchase_done,
                sku == null ? getString(R.string.check_mark_default_product) : sku));
        // The done button only finishes this activity and returns nothing to the caller.
        findViewById(R.id.check_mark_done).setOnClickListener(view -> finish());
    }

    @Override
    public String getScreenName() {
        return "checkmark";
    }
}

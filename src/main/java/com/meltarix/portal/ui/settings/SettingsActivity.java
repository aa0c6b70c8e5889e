package com.meltarix.portal.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

/**
 * The settings overview: the accounts, then the app-wide settings and the legal pages. Its result
 * carries the in-app purchase extras (iap_success, iap_purchase_token, iap_campaign, iap_sku).
 */
public class SettingsActivity extends BaseActivity {

    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail2_settings);
        setupToolbar();
        setTitle(R.string.settings_title);
        entries = findViewById(R.id.settings_entries);
        for (Account account : com.meltarix.portal.injection.ComponentProvider.getApplicationComponent().getPreferences().getAvailableAccounts()) {
            addEntry(account.getEmail());
        }
    }

    private TextView addEntry(CharSequence text) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.mail2_settings_entry, entries, false);
        entry.setText(text);
        entries.addView(entry);
        return entry;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "settings";
    }
}

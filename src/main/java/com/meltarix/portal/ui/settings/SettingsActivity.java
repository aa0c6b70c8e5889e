package com.meltarix.portal.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.content.Intent;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.preferences.AccountSettingsActivity;
import com.meltarix.portal.ui.preferences.DataPrivacyActivity;
import com.meltarix.portal.ui.preferences.GeneralSettingsActivity;
import com.meltarix.portal.ui.preferences.ImprintActivity;
import com.meltarix.portal.ui.preferences.TermsAndConditionsActivity;
import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

/**
 * The settings overview: the accounts, then the app-wide settings and the legal pages. Its result
 * carries the in-app purchase extras (iap_success, iap_purchase_token, iap_campaign, iap_sku).
 */
public class SettingsActivity extends BaseActivity {

    private LinearLayout entries;
    private com.meltarix.portal.account.Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ComponentProvider.getApplicationComponent().getPreferences();
        setContentView(R.layout.mail2_settings);
        setupToolbar();
        setTitle(R.string.settings_title);
        entries = findViewById(R.id.settings_entries);
    }

    /**
     * Built on each resume, so an account removed in its settings is gone on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        entries.removeAllViews();
        for (Account account : preferences.getAvailableAccounts()) {
            addEntry(account.getEmail()).setOnClickListener(view -> startActivity(
                    new Intent(this, AccountSettingsActivity.class).putExtra("ACCOUNT_UUID", account.getUuid())));
        }
        addEntry(getString(R.string.general_settings_title)).setOnClickListener(view ->
                startActivity(new Intent(this, GeneralSettingsActivity.class)));
        addEntry(getString(R.string.magazine_settings_title)).setOnClickListener(view ->
                startActivity(new Intent(this, com.meltarix.portal.magazine.preferences.MagazineSettingsActivity.class)));
        addEntry(getString(R.string.privacy_pref_title)).setOnClickListener(view ->
                startActivity(DataPrivacyActivity.newIntent(this, R.string.privacy_pref_title, R.string.privacy_url)));
        addEntry(getString(R.string.impressum_title)).setOnClickListener(view ->
                startActivity(new Intent(this, ImprintActivity.class)));
        addEntry(getString(R.string.terms_and_conditions_title)).setOnClickListener(view ->
                startActivity(new Intent(this, TermsAndConditionsActivity.class)));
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

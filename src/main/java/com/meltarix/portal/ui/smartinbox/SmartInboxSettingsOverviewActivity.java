/*
 * Shows one row per account that passes the Smart Inbox filter, labelled with its email. onCreate
 * injects the dependencies and tracks the screen on a fresh start. onResume rebuilds the rows each
 * time, so an account added or removed elsewhere shows up on return. A tap checks connectivity at
 * that moment and either starts the onboarding for the account's uuid or shows a toast.
 */
package com.meltarix.portal.ui.smartinbox;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The accounts whose Smart Inbox can be set up; a tap opens the account's Smart Inbox setup, which
 * needs the permission server, so only while online.
 */
public class SmartInboxSettingsOverviewActivity extends AppCompatActivity {
    private static final TrackerSection SHOWN = new TrackerSection("smartinbox.settings.overview");

    @Inject
    Tracker trackerHelper;
    @Inject
    ConnectivityManagerWrapper connectivityManagerWrapper;
    @Inject
    SmartInboxSettingsAccountFilter smartInboxSettingsAccountFilter;

    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so the fields are set for every later step of creation.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.smart_inbox_settings_title);
        entries = findViewById(R.id.settings_entries);
        // A null state means a fresh start rather than a recreation, so a rotation does not track
        // the screen again.
        if (savedInstanceState == null) {
            trackerHelper.callTracker(SHOWN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from piling up across resumes.
        entries.removeAllViews();
        for (Account account : smartInboxSettingsAccountFilter.filter(
                ComponentProvider.getApplicationComponent().getPreferences().getAvailableAccounts())) {
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.settings_entry, entries, false);
            entry.setText(account.getEmail());
            entry.setOnClickListener(view -> {
                // Checked on tap, not when the rows are built, so a connection lost after resume
                // still gives the toast.
                if (connectivityManagerWrapper.isConnectedToInternet()) {
                    startActivity(OnboardingActivity.getIntent(this, account.getUuid()));
                } else {
                    Toast.makeText(this, R.string.smart_inbox_settings_offline, Toast.LENGTH_LONG).show();
                }
            });
            entries.addView(entry);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

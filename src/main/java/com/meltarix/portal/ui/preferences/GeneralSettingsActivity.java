/*
 * Toolbar screen that puts a GeneralSettingsFragment into its fragment container and closes on the
 * Up arrow. It injects its fields before super.onCreate.
 */
package com.meltarix.portal.ui.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * Hosts GeneralSettingsFragment.
 */
public class GeneralSettingsActivity extends BaseActivity {
    @Inject
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withfragmentcontainer);
        setupToolbar();
        setTitle(R.string.general_settings_title);
        // Saved state means the fragment manager has already restored the fragment, and replacing
        // it again would throw away that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new GeneralSettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity and returns to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "general_settings";
    }
}

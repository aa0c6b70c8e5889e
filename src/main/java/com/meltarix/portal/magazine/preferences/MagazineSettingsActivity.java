/*
 * Shows the news settings fragment in a toolbar screen that the up button closes.
 */
package com.meltarix.portal.magazine.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

/**
 * Hosts the news settings (MagazinePreferenceFragment).
 */
public class MagazineSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withfragmentcontainer);
        setupToolbar();
        setTitle(R.string.magazine_settings_title);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, MagazinePreferenceFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button just finishes the screen, with no parent navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        // A fixed name returned through BaseActivity's getScreenName.
        return "magazine_settings";
    }
}

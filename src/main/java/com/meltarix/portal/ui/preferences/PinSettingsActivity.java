/*
 * Hosts PinPreferenceFragment in a generic fragment container under the toolbar, titles the screen
 * with the PIN settings string and closes when Up is pressed.
 */
package com.meltarix.portal.ui.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

public class PinSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_withfragmentcontainer);
        setupToolbar();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final PinPreferenceFragment fragment = new PinPreferenceFragment();
        // replace swaps out whatever fragment the container holds, here for a fresh
        // PinPreferenceFragment committed on every onCreate.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.txtPinSettingsScreen);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // nothing
        }

        // Every menu item is reported as handled, regardless of what super returned.
        return true;
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "pin_settings";
    }

}

/*
 * Hosts the preference screens in one container: the general screen is put in on first creation,
 * and each preference that names a fragment replaces it with that fragment on the back stack.
 */
package com.meltarix.portal.android.onlinestorage.preferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment;

/**
 * The module's settings, opened from the host's settings: the general settings, from which the
 * auto-upload and about screens are reached.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_settings_title);
        setContentView(R.layout.cloud_activity_settings);
        // After recreation the fragment manager restores the shown fragment itself; adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, GeneralPreferenceFragment.newInstance(), GeneralPreferenceFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        // The class is the one named by the preference's fragment attribute, built through the
        // FragmentFactory so that any custom factory still applies.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), preference.getFragment());
        // The back-stack entry lets Back return to the screen that was shown before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(preference.getTitle());
        // Returning true tells PreferenceFragmentCompat that the navigation is handled, so it
        // opens nothing itself.
        return true;
    }
}

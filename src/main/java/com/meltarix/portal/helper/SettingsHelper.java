package com.meltarix.portal.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.web.mobile.android.mail.R;

/**
 * Puts a settings screen's fragment into the activity's fragment container.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    /**
     * On recreation the restored fragment stays, so its state is kept.
     */
    public static void initializeSettingsActivity(AppCompatActivity activity, Fragment fragment, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}

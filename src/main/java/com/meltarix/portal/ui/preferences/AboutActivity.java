/*
 * Shows the app's version on a toolbar screen: the version code from VersionCodeProvider fills the
 * about_version string resource. The Up arrow closes the screen.
 */
package com.meltarix.portal.ui.preferences;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {
    @Inject
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the tracker field is filled before any
        // lifecycle code of the base class runs.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setupToolbar();
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
                new VersionCodeProvider(this).provideVersionCode()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's Up arrow; it finishes this activity instead of
        // navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "about";
    }
}

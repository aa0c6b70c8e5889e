package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The auto-upload settings, reached from the cloud settings and from a PCL deep link, whose id and
 * campaign go to the screen's page impression.
 */
public class AutouploadPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_autoupload_preferences);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.autoupload_preferences_container, AutouploadPreferenceFragment.newInstance(
                    getIntent().getStringExtra("info.layer.pcl.id"), getIntent().getStringExtra("info.layer.pcl.campaign")),
                    AutouploadPreferenceFragment.TAG)
                .commit();
        }
    }
}

package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The auto-upload settings, reached from the cloud settings and from a PCL deep link.
 */
public class AutouploadPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_autoupload_preferences);
        AutoUploadManager autoUploadManager = ComponentProvider.getApplicationComponent().getAutoUploadManager();
        CompoundButton enabled = findViewById(R.id.autoupload_enabled);
        enabled.setChecked(autoUploadManager.isAutoUploadEnabled());
        enabled.setOnCheckedChangeListener((button, checked) -> {
            autoUploadManager.setBackupEnabled(checked);
            autoUploadManager.startOrStopAutoUpload();
        });
    }
}

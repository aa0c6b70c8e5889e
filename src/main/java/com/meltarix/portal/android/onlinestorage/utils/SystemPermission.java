/*
 * Checks whether the app holds the shared-storage read and write permissions. It only checks and
 * never asks the user.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the user let the app read and write the device's shared storage.
 */
public class SystemPermission {

    private final Context context;

    public SystemPermission(Context context) {
        this.context = context;
    }

    public boolean isReadPermissionGranted() {
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean isWritePermissionGranted() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean granted(String permission) {
        // Only PERMISSION_GRANTED counts as granted. A denied permission, or one the manifest does
        // not declare, reads as false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

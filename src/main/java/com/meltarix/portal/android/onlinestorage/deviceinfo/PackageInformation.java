package com.meltarix.portal.android.onlinestorage.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's installed version, as the module reports it to its servers.
 */
public class PackageInformation {

    private final Context context;

    public PackageInformation(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}

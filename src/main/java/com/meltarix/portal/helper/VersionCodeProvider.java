package com.meltarix.portal.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

/**
 * The installed app's version code.
 */
public class VersionCodeProvider {
    private final Context context;

    @Inject
    public VersionCodeProvider(Context context) {
        this.context = context;
    }

    public int provideVersionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}

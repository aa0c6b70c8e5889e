/*
 * Snapshot of the app's version name and version code, read from the package manager once per
 * fromContext call and kept in final public fields.
 */
package com.meltarix.portal.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version as the package manager knows it; an unknown package gives version "" and 0.
 */
public final class UiPackageInfo {
    public final String versionName;
    public final int versionCode;

    private UiPackageInfo(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    /**
     * The int versionCode field is deprecated from Android 9 in favor of the long version code;
     * the warning is silenced and the int is kept.
     */
    @SuppressWarnings("deprecation")
    public static UiPackageInfo fromContext(Context context) {
        try {
            // Flags 0 asks only for the basic package record, which already holds both version
            // values.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new UiPackageInfo(info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new UiPackageInfo("", 0);
        }
    }
}

// Stands in for Google Play services' GoogleApiAvailability (play-services-base, not on Maven Central):
// Play services count as available when their package is installed and enabled.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Counts an installed and enabled Play services package as SUCCESS; the real class also checks the
 * installed version, which this stub never does.
 */
public class GoogleApiAvailability {
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).applicationInfo.enabled
                    ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}

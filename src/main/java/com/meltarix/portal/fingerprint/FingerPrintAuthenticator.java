/*
 * Answers whether fingerprint unlock can be offered, querying the system afresh on every call, so
 * enrolling or removing a finger changes the next answer. The hardware feature flag is checked
 * first; the Android version then picks which system service confirms that a finger is enrolled.
 */
package com.meltarix.portal.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether the device can unlock the app with a fingerprint.
 */
public class FingerPrintAuthenticator {
    private final Context context;

    public FingerPrintAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * A fingerprint reader with at least one finger enrolled.
     */
    public boolean fingerPrintAvailable() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometrics = context.getSystemService(BiometricManager.class);
            // A missing BiometricManager service counts as unavailable, and any canAuthenticate
            // result other than success gives false.
            return biometrics != null && biometrics.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
            return fingerprints != null && fingerprints.hasEnrolledFingerprints();
        }
        // Below Android 6 there is no enrollment API, so the hardware flag alone decides.
        return true;
    }
}

package com.meltarix.portal.push

import android.content.Context
import android.content.pm.PackageManager
import javax.inject.Inject

/**
 * Whether Google Play services, which push delivery needs, are on the device.
 */
class PlayStoreAvailabilityHelper @Inject constructor(private val context: Context) {

    fun isGooglePlayServiceAvailable(): Boolean = try {
        context.packageManager.getPackageInfo(PLAY_SERVICES_PACKAGE, 0).applicationInfo.enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private const val PLAY_SERVICES_PACKAGE = "com.google.android.gms"
    }
}

package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager

/**
 * The apps that take an Intent of the action and MIME type, by name.
 */
class CompatibleAppsRetriever(private val packageManager: PackageManager) {

    fun getListOfCompatibleApps(action: String, mimeType: String?): List<PickerItem> =
        packageManager.queryIntentActivities(Intent(action).setType(mimeType ?: "application/octet-stream"), 0)
            .map { PickerItem(it.loadLabel(packageManager), ComponentName(it.activityInfo.packageName, it.activityInfo.name)) }
            .sortedBy { it.label.toString() }
}

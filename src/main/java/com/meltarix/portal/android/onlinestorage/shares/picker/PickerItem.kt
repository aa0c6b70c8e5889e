package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ComponentName

/**
 * An app of the device the link or the file can be sent to.
 */
data class PickerItem(val label: CharSequence, val componentName: ComponentName)

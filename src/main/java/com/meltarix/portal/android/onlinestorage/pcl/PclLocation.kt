package com.meltarix.portal.android.onlinestorage.pcl

/**
 * The module's screens that show campaign messages.
 */
enum class PclLocation {
    TIMELINE
}

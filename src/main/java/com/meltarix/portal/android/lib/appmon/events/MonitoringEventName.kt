package com.meltarix.portal.android.lib.appmon.events

/**
 * The name of a counted app event; the app keeps its own list of names.
 */
data class MonitoringEventName(val name: String)

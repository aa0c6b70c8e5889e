package com.meltarix.portal.android.lib.appmon.events

/**
 * The name of a counted app error; the app keeps its own list of names.
 */
data class ErrorEventName(val name: String)

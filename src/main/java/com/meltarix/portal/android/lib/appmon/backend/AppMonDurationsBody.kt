/*
 * Bundles a group label with named numeric durations and string properties in one immutable value.
 */
package com.meltarix.portal.android.lib.appmon.backend

internal data class AppMonDurationsBody(
    val group: String,
    val durations: Map<String, Double>,
    val properties: Map<String, String>
)

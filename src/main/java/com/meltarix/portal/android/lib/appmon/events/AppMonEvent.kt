/*
 * Models three event kinds as a closed hierarchy: counted monitoring and error events, plus
 * duration measurements, all sharing a mutable id.
 */
package com.meltarix.portal.android.lib.appmon.events

sealed class AppMonEvent {
    /**
     * Starts empty and is left out of data-class equals, hashCode and copy, because it is declared
     * outside the subclasses' constructors.
     */
    internal var id: String = ""

    data class Monitoring @JvmOverloads constructor(
        val event: MonitoringEventName,
        val extraProperties: Map<String, String> = emptyMap(),
        val increment: Int = 1
    ) : AppMonEvent()

    data class Error @JvmOverloads constructor(
        val error: ErrorEventName,
        val extraProperties: Map<String, String> = emptyMap(),
        val increment: Int = 1
    ) : AppMonEvent()

    data class Measurement @JvmOverloads constructor(
        val durations: Map<String, Double>,
        val extraProperties: Map<String, String> = emptyMap()
    ) : AppMonEvent()
}

/*
 * Pairs one duration name with its numeric value as an immutable data class.
 */
package com.meltarix.portal.android.lib.appmon.events

data class SingleDurationEvent(val name: String, val value: Double)

/*
 * Gives TimeProvider the system wall clock, in epoch milliseconds.
 */
package com.meltarix.portal.android.rating

class RealTimeProvider : TimeProvider {
    override val currentTime: Long
        get() = System.currentTimeMillis()
}

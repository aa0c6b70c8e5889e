package com.meltarix.portal.android.rating

/**
 * The clock the rating dialog's dates are taken from.
 */
interface TimeProvider {
    val currentTime: Long
}

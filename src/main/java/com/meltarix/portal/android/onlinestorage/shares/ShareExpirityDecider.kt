package com.meltarix.portal.android.onlinestorage.shares

import javax.inject.Inject

/**
 * Reads a share's expiration (milliseconds): RestFS gives none (0 or less) for a share that never
 * expires.
 */
class ShareExpirityDecider @Inject constructor() {

    fun isEverlasting(expirationMillis: Long): Boolean = expirationMillis <= 0L

    fun isExpired(expirationMillis: Long): Boolean =
            !isEverlasting(expirationMillis) && expirationMillis <= System.currentTimeMillis()
}

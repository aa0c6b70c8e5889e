package com.meltarix.portal.android.onlinestorage.shares.link

/**
 * The header of an opened share: until when it is available, whether it may be changed, whether
 * the header is shown at all and whether it is pulled down.
 */
data class ShareInfo(val expirationMillis: Long, val writeable: Boolean, val isEnabled: Boolean, val isExpanded: Boolean)

package com.meltarix.portal.ads

/**
 * A place an ad may be shown, and the percentage of chances to show it there that are taken.
 */
data class AdPlacement(val name: String, val probability: Int)

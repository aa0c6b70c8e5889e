package com.meltarix.portal.ads

/**
 * The ad network to ask for a placement's ad, and how likely it is shown (percent).
 */
class AdConfiguration {
    var network: AdNetwork? = null
    var probability: Int = 0
}

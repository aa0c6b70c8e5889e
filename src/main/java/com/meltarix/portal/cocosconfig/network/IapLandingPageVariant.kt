package com.meltarix.portal.cocosconfig.network

/**
 * The landing page of the in-app purchase that the config names; empty when it names none.
 */
data class IapLandingPageVariant(val name: String)

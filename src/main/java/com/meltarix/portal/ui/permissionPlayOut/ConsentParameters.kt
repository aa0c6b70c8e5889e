package com.meltarix.portal.ui.permissionPlayOut

import java.io.Serializable

/**
 * The consent page's parameters, handed to it within PPPSettings.
 */
data class ConsentParameters(val email: String) : Serializable

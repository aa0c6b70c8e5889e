package com.meltarix.portal.ui.permissionPlayOut

import java.io.Serializable

/**
 * What the permission play-out web page asks the app for (as JSON through the JS bridge); it
 * travels to the dialog in its arguments, hence Serializable.
 */
data class PPPSettings(
    val baseUrl: String,
    val engineUrlName: String,
    val engineCategoryName: String,
    val engineSectionName: String,
    val xmailerId: String,
    val uat: String,
    val consentParameter: ConsentParameters,
    val roid2: String,
    val xuiApp: String
) : Serializable

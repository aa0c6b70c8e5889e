package com.meltarix.portal.android.cocos.configurationtypes

/**
 * The kind of configuration requested; its name is the first path segment on the server.
 */
interface ConfigurationType {

    val name: String
}

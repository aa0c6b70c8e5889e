package com.meltarix.portal.android.cocos

/**
 * A failed COCOS request. The cause tells the kind: an IOException for the network, an
 * IllegalArgumentException for a document that does not fit its type, none for an HTTP error.
 */
class CocosException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)

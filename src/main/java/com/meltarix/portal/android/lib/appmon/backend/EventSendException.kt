package com.meltarix.portal.android.lib.appmon.backend

/**
 * An event could not be delivered now and is worth sending again later.
 */
class EventSendException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)

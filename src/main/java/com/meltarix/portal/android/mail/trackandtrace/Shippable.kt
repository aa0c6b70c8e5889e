package com.meltarix.portal.android.mail.trackandtrace

/**
 * What the Track & Trace service knows for a mail: an order, loose shipments or nothing.
 */
interface Shippable

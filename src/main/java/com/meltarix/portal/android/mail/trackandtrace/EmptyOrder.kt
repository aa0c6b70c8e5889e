package com.meltarix.portal.android.mail.trackandtrace

/**
 * The service knows no order and no shipment for the mail.
 */
object EmptyOrder : Shippable

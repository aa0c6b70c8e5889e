/*
 * One kind of Shippable: an order with its shop, creation and change times, source mails,
 * shipments and visibility flag.
 */
package com.meltarix.portal.android.mail.trackandtrace

data class Order(
    val orderId: String,
    val shopName: String?,
    val orderDescription: String?,
    val orderCreationTimestamp: Long,
    val orderModificationTimestamp: Long,
    val mailIds: List<String>,
    val shipments: List<Shipment>,
    val orderVisibility: Boolean
) : Shippable

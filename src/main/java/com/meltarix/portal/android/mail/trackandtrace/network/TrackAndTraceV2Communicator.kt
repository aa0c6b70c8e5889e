/*
 * Declares the requests that the Track & Trace module makes on its V2 service. Each request may
 * throw RequestException and returns a Retrofit Response. Orders come two ways: filtered by
 * visibility, or found in one mail.
 */
package com.meltarix.portal.android.mail.trackandtrace.network

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersAndShipmentsResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersWithShipmentsListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingHistoryResponse
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * What the Track & Trace module asks of its service.
 */
interface TrackAndTraceV2Communicator {
    /**
     * Filters by visibility and returns the list response. The overload below takes a mail uid and
     * returns that mail's orders and loose shipments.
     */
    @Throws(RequestException::class)
    fun requestOrders(visibilityFilterList: MutableList<String>): Response<OrdersWithShipmentsListResponse>

    @Throws(RequestException::class)
    fun requestOrders(mailUid: String): Response<OrdersAndShipmentsResponse>

    @Throws(RequestException::class)
    fun requestTrackingHistory(shipmentId: String): Response<TrackingHistoryResponse>

    /**
     * Archive and restore return only a raw body, with nothing parsed.
     */
    @Throws(RequestException::class)
    fun archiveOrder(orderId: String): Response<ResponseBody>

    @Throws(RequestException::class)
    fun restoreOrder(orderId: String): Response<ResponseBody>
}

/*
 * Describes the V2 service endpoints as Retrofit calls. The paths have no leading slash, so
 * Retrofit resolves them against the base URL. Every call carries the token in the Authorization
 * header and returns an unexecuted Call, which the caller runs.
 */
package com.meltarix.portal.android.mail.trackandtrace.network

import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersAndShipmentsResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersWithShipmentsListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingHistoryResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Track & Trace V2 service, below the PAC document's TrackAndTraceV2 URI.
 */
interface TrackAndTraceV2RestInterface {

    /**
     * @param visibility comma-joined visibilities, e.g. "ACTIVE,ARCHIVED"
     */
    @GET("orders")
    fun requestOrder(@Query("visibility") visibility: String, @Header("Authorization") token: String): Call<OrdersWithShipmentsListResponse>

    /**
     * Retrofit puts the mail uid into the path, URL-encoded, and parses the answer into
     * OrdersAndShipmentsResponse.
     */
    @GET("mails/{uid}/orders")
    fun requestOrdersAndShipmentsOfMail(@Path("uid") mailUid: String, @Header("Authorization") token: String): Call<OrdersAndShipmentsResponse>

    /**
     * The shipment id fills the path. The answer lists the shipment's events as
     * TrackingHistoryResponse.
     */
    @GET("shipments/{id}/history")
    fun requestTrackingHistory(@Path("id") shipmentId: String, @Header("Authorization") token: String): Call<TrackingHistoryResponse>

    /**
     * This POST sends no request body, and its answer is kept as a raw ResponseBody.
     */
    @POST("orders/{id}/archive")
    fun archiveOrder(@Path("id") orderId: String, @Header("Authorization") token: String): Call<ResponseBody>

    /**
     * Mirrors archiveOrder on the restore path, again with no body and a raw answer.
     */
    @POST("orders/{id}/restore")
    fun restoreOrder(@Path("id") orderId: String, @Header("Authorization") token: String): Call<ResponseBody>
}

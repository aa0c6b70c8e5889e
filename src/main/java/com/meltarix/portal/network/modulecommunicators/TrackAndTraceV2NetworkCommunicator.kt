/*
 * Provides the track and trace module's network calls for order lists, the orders and shipments of
 * one mail, shipment tracking histories, and archiving or restoring orders. It uses a Retrofit
 * service that initService builds from the PAC's track and trace URI; isCommunicatorReady reports
 * whether that has happened. Each method wraps one TrackAndTraceV2RestInterface call in a
 * NetworkCallable, whose doRequest receives the access token, and passes it to the inherited
 * executeNetworkCallable for the Response.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.auth.NetworkCallable
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceV2Communicator
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceV2RestInterface
import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersAndShipmentsResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.OrdersWithShipmentsListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingHistoryResponse
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class TrackAndTraceV2NetworkCommunicator(
    mailCommunicator: MailCommunicator,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider),
    TrackAndTraceV2Communicator {

    /**
     * Stays null until initService receives a non-null PAC; each doRequest uses !!, so requests
     * made before that throw NullPointerException.
     */
    private var restService: TrackAndTraceV2RestInterface? = null

    override fun isCommunicatorReady(): Boolean {
        return restService != null
    }

    @Throws(RequestException::class)
    override fun initService(context: Context) {
        // A null PAC leaves the field as it was rather than clearing it.
        val pac = mailCommunicator.requestPAC()
        if (pac != null) {
            restService = RetrofitServiceBuilder(context, pac.trackAndTraceV2ServiceUri)
                .build(TrackAndTraceV2RestInterface::class.java)
        }
    }

    @Throws(RequestException::class)
    override fun requestOrders(visibilityFilterList: MutableList<String>): Response<OrdersWithShipmentsListResponse> {
        return executeNetworkCallable(object : NetworkCallable<OrdersWithShipmentsListResponse> {
            override fun doRequest(accessToken: String): Call<OrdersWithShipmentsListResponse> {
                // The filters are sent as one comma-separated string, for example ["a","b"]
                // becomes "a,b".
                return restService!!.requestOrder(visibilityFilterList.joinToString(","), accessToken)
            }
        })
    }

    @Throws(RequestException::class)
    override fun requestOrders(mailUid: String): Response<OrdersAndShipmentsResponse> {
        return executeNetworkCallable(object : NetworkCallable<OrdersAndShipmentsResponse> {
            override fun doRequest(accessToken: String): Call<OrdersAndShipmentsResponse> {
                // Unlike the draft service, these REST methods take the identifier first and the
                // access token last.
                return restService!!.requestOrdersAndShipmentsOfMail(mailUid, accessToken)
            }
        })
    }

    @Throws(RequestException::class)
    override fun requestTrackingHistory(shipmentId: String): Response<TrackingHistoryResponse> {
        return executeNetworkCallable(object : NetworkCallable<TrackingHistoryResponse> {
            override fun doRequest(accessToken: String): Call<TrackingHistoryResponse> {
                return restService!!.requestTrackingHistory(shipmentId, accessToken)
            }
        })
    }

    @Throws(RequestException::class)
    override fun archiveOrder(orderId: String): Response<ResponseBody> {
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                return restService!!.archiveOrder(orderId, accessToken)
            }
        })
    }

    /**
     * Mirrors archiveOrder with the same argument order; only the service method differs.
     */
    @Throws(RequestException::class)
    override fun restoreOrder(orderId: String): Response<ResponseBody> {
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                return restService!!.restoreOrder(orderId, accessToken)
            }
        })
    }

}

package com.meltarix.portal.android.lib.appmon.backend

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The AppMon server. The event id goes along so that the server counts a resent event once.
 */
interface AppMonRestInterface {

    @POST("{api}")
    fun sendEvent(
        @Path("api") api: String,
        @Header("X-Event-Id") eventId: String,
        @Body body: Any
    ): Call<Void>
}

/*
 * Declares the drafts endpoints as Retrofit calls relative to the service's base URI, each taking
 * the Authorization header value as its first argument. Bodies and previews come back as raw
 * ResponseBody, while headers and lists map to the network data classes. In the list request, a
 * null count or ETag is left out, and each condition is sent as its own query parameter.
 */
package com.meltarix.portal.android.mail.draftsync.rest

import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The drafts part of the mail REST service, below the PAC document's mail service URI.
 */
interface DraftRestService {

    /**
     * Paths have no leading slash, so they resolve below the base URI's path rather than at the
     * host root.
     */
    @GET("drafts/{uid}/body")
    fun getDraftBody(@Header("Authorization") token: String, @Path("uid") uid: String): Call<ResponseBody>

    @GET("drafts/{uid}/preview")
    fun getDraftPreviewText(@Header("Authorization") token: String, @Path("uid") uid: String): Call<ResponseBody>

    @GET("drafts/{uid}")
    fun getDraftHeaders(@Header("Authorization") token: String, @Path("uid") uid: String): Call<MailMetaInfo>

    /**
     * The created draft's URI comes back in the response's Location header.
     */
    @POST("drafts")
    fun uploadDraft(@Header("Authorization") token: String, @Body body: DraftUploadRequestBody): Call<ResponseBody>

    @PUT("drafts/{uid}")
    fun replaceDraft(
        @Header("Authorization") token: String,
        @Path("uid") uid: String,
        @Body body: DraftUploadRequestBody
    ): Call<MailMetaInfo>

    /**
     * 304 while the list still has the given ETag.
     */
    @GET("drafts")
    fun getDraftsHeaders(
        @Header("Authorization") token: String,
        @Query("count") count: Int?,
        @Query("condition") conditions: MutableList<String>,
        @Header("If-None-Match") eTag: String?
    ): Call<MailMetaInfoResponse>

    /**
     * This call lies outside the drafts path, and its request body is passed prebuilt as a raw
     * RequestBody.
     */
    @POST("messages/batchupdate")
    fun moveMessagesToTrash(@Header("Authorization") token: String, @Body body: RequestBody): Call<ResponseBody>
}

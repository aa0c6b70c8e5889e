package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.JsonNode
import com.meltarix.portal.android.cocos.model.context.CocosContext

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The COCOS config server: the context is posted, the document that fits it comes back.
 */
interface CocosRestInterface {

    @POST("{configurationType}/{bundleId}")
    fun requestConfiguration(
        @Header("User-Agent") userAgent: String,
        @Header("X-UI-APP") xUiAppHeader: String,
        @Path("configurationType") configurationType: String,
        @Path("bundleId") bundleId: String,
        @Query("draft") draft: Boolean,
        @Body cocosContext: CocosContext
    ): Call<JsonNode>
}

/*
 * Provides the draft sync module's network calls for draft bodies, preview texts, headers,
 * uploads, replacements and deletions, all against one Retrofit service. initService must run
 * first and build that service from the base URI in the PAC returned by mailCommunicator;
 * isCommunicatorReady reports whether it did. Each request method wraps the matching
 * DraftRestService call in a NetworkCallable, whose doRequest receives an access token, and hands
 * it to the inherited executeNetworkCallable, which returns the Response. Deletion also builds its
 * own JSON batch update body.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.auth.NetworkCallable
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import com.meltarix.portal.android.mail.draftsync.rest.DraftRestService
import com.meltarix.portal.android.mail.draftsync.rest.DraftSyncServiceCommunicator
import com.meltarix.portal.helper.Charsets
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class DraftSyncServiceNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider),
    DraftSyncServiceCommunicator {

    /**
     * Null until initService gets a non-null PAC; every doRequest dereferences it with !!, so
     * requests made before that throw NullPointerException inside doRequest.
     */
    private var restService: DraftRestService? = null

    @Throws(RequestException::class)
    override fun getDraftsBody(mailUid: String): Response<ResponseBody> {
        // The Call is only created inside doRequest, once a token is given, so restService is read
        // at request time rather than when this method runs.
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                return restService!!.getDraftBody(accessToken, mailUid)
            }
        })
    }

    @Throws(RequestException::class)
    override fun getDraftPreviewText(mailUid: String): Response<ResponseBody> {
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                return restService!!.getDraftPreviewText(accessToken, mailUid)
            }
        })
    }

    @Throws(RequestException::class)
    override fun getDraftHeaders(mailUid: String): Response<MailMetaInfo> {
        return executeNetworkCallable(object : NetworkCallable<MailMetaInfo> {
            override fun doRequest(accessToken: String): Call<MailMetaInfo> {
                return restService!!.getDraftHeaders(accessToken, mailUid)
            }
        })
    }

    /**
     * Lets callers confirm that initService built the service before they issue requests.
     */
    override fun isCommunicatorReady(): Boolean {
        return restService != null
    }

    @Throws(RequestException::class)
    override fun initService(context: Context) {
        // A null PAC leaves restService as it was, so an earlier service stays in use and a first
        // call leaves the communicator unready.
        val pac = mailCommunicator.requestPAC()
        if (pac != null) {
            restService = RetrofitServiceBuilder(context, pac.mailServiceBaseUri)
                .build(DraftRestService::class.java)
        }
    }

    @Throws(RequestException::class)
    override fun uploadDraft(draftUploadRequestBody: DraftUploadRequestBody): Response<ResponseBody> {
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                return restService!!.uploadDraft(accessToken, draftUploadRequestBody)
            }
        })
    }

    @Throws(RequestException::class)
    override fun replaceDraft(
        draftUploadRequestBody: DraftUploadRequestBody,
        mailUid: String
    ): Response<MailMetaInfo> {
        // The service method takes mailUid before the body, the reverse of this method's parameter
        // order.
        return executeNetworkCallable(object : NetworkCallable<MailMetaInfo> {
            override fun doRequest(accessToken: String): Call<MailMetaInfo> {
                return restService!!.replaceDraft(accessToken, mailUid, draftUploadRequestBody)
            }
        })
    }

    @Throws(RequestException::class)
    override fun getDraftsHeaders(
        numberOfMessages: Int?,
        conditions: MutableList<String>,
        eTag: String?
    ): Response<MailMetaInfoResponse> {
        // numberOfMessages and eTag may be null and are passed through unchanged, together with
        // the condition list.
        return executeNetworkCallable(object : NetworkCallable<MailMetaInfoResponse> {
            override fun doRequest(accessToken: String): Call<MailMetaInfoResponse> {
                return restService!!.getDraftsHeaders(accessToken, numberOfMessages, conditions, eTag)
            }
        })
    }

    @Throws(RequestException::class)
    override fun deleteDrafts(
        mailUris: MutableList<String>,
        moveToTrash: Boolean
    ): Response<ResponseBody> {
        // Deleting for good and moving to the trash share this one endpoint; generateJson chooses
        // between them through moveToTrash.
        return executeNetworkCallable(object : NetworkCallable<ResponseBody> {
            override fun doRequest(accessToken: String): Call<ResponseBody> {
                // The JSON is built inside doRequest, so it is rebuilt each time doRequest runs.
                val json = generateJson(mailUris, moveToTrash)
                // The body is encoded as UTF-8 and labelled with the vendor batch update media
                // type; toMediaTypeOrNull yields null if that string does not parse.
                val requestBody = json.toByteArray(Charsets.UTF_8).toRequestBody(
                    "application/vnd.ui.trinity.message.batchupdate-v2+json".toMediaTypeOrNull()
                )
                return restService!!.moveMessagesToTrash(accessToken, requestBody)
            }
        })
    }

    /**
     * Builds the batch update. Example: ["u1","u2"] to the trash yields folderType "TRASH", flagged
     * false and mailURIs ["u1","u2"]. An empty list yields an empty mailURIs array.
     */
    @Throws(JSONException::class)
    private fun generateJson(mailUris: MutableList<String>, moveToTrash: Boolean): String {
        val json = JSONObject()
        // without moveToTrash the mails are deleted for good rather than moved
        if (moveToTrash) json.put("folderType", "TRASH") else json.put("expunge", true)
        // Every batch also sets flagged to false on the listed mails.
        json.put("flagged", false)
        // JSONArray copies the strings in list order, so duplicate URIs stay duplicated in the
        // body.
        val uriArray = JSONArray(mailUris)
        json.put("mailURIs", uriArray)
        return json.toString()
    }

}

/*
 * Declares the calls that draft sync makes on the mail REST service. Each call may throw
 * RequestException and returns a Retrofit Response. The body stays raw for the body, preview,
 * upload and delete calls, and is parsed into MailMetaInfo or MailMetaInfoResponse for the header
 * and replace calls.
 */
package com.meltarix.portal.android.mail.draftsync.rest

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * What the draft sync asks of the mail REST service.
 */
interface DraftSyncServiceCommunicator {
    @Throws(RequestException::class)
    fun getDraftsBody(mailUid: String): Response<ResponseBody>

    @Throws(RequestException::class)
    fun getDraftPreviewText(mailUid: String): Response<ResponseBody>

    @Throws(RequestException::class)
    fun getDraftHeaders(mailUid: String): Response<MailMetaInfo>

    @Throws(RequestException::class)
    fun uploadDraft(draftUploadRequestBody: DraftUploadRequestBody): Response<ResponseBody>

    /**
     * Unlike uploadDraft, this call also names the draft by its uid and returns parsed
     * MailMetaInfo instead of a raw body.
     */
    @Throws(RequestException::class)
    fun replaceDraft(draftUploadRequestBody: DraftUploadRequestBody, mailUid: String): Response<MailMetaInfo>

    /**
     * numberOfMessages and eTag are nullable, so a caller may leave out the count and the tag.
     */
    @Throws(RequestException::class)
    fun getDraftsHeaders(numberOfMessages: Int?, conditions: MutableList<String>, eTag: String?): Response<MailMetaInfoResponse>

    /**
     * Moves the mails to the trash, or deletes them for good.
     */
    @Throws(RequestException::class)
    fun deleteDrafts(mailUris: MutableList<String>, moveToTrash: Boolean): Response<ResponseBody>
}

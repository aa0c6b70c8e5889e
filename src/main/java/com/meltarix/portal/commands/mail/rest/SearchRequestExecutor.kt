/*
 * Sends a mail search for one account and returns the resulting headers grouped by folder
 * identifier. Each header's mail, body and attachment URIs are rewritten in place with a relative
 * prefix. A request exception is passed to the shared network helper, and the method returns
 * whatever map it has built by then.
 */
package com.meltarix.portal.commands.mail.rest

import androidx.collection.ArrayMap
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.commands.NetworkCommandHelper
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.requests.SearchMailsBody
import com.meltarix.portal.network.responses.RestMessageHeaderResponse
import com.meltarix.portal.network.responses.RestMessagesHeadersListResponse
import timber.log.Timber

class SearchRequestExecutor(private val mailCommunicatorProvider: MailCommunicatorProvider) {

    /**
     * Returns an empty map when the response has no body, or when a RequestException is handled
     * without being rethrown. An unsuccessful HTTP response throws CommandException instead.
     */
    fun searchForMessages(accountUuid: String, searchMailsBody: SearchMailsBody): Map<String, List<RestMessageHeaderResponse>> {
        var mailsPerFolder: Map<String, List<RestMessageHeaderResponse>> = emptyMap()

        try {
            val mailCommunicator = getCommunicator(accountUuid)

            val messageResponse = mailCommunicator.searchForMessages(searchMailsBody)
            if (messageResponse.isSuccessful) {
                val restMessagesListResponse: RestMessagesHeadersListResponse? = messageResponse.body()
                restMessagesListResponse?.let {
                    mailsPerFolder = generateMailsPerFolderMap(it)
                    Timber.d("Size: %s", mailsPerFolder.size)
                }
            } else {
                throw CommandException("Could not search for messages")
            }
        } catch (e: RequestException) {
            // If the helper returns normally, the empty initial map is returned.
            NetworkCommandHelper.handleRequestException(e)
        }

        return mailsPerFolder
    }

    private fun getCommunicator(accountUuid: String): MailCommunicator {
        return mailCommunicatorProvider.getMailCommunicator(accountUuid)
    }

    /**
     * Keys are the headers' folder identifiers, and each list keeps the response order. For
     * example, mails in folders "3", "7" and "3" give two entries, and "3" holds two headers. The
     * mail objects are changed in place, not copied.
     */
    private fun generateMailsPerFolderMap(response: RestMessagesHeadersListResponse): Map<String, List<RestMessageHeaderResponse>> {
        val mailsPerFolder = ArrayMap<String, MutableList<RestMessageHeaderResponse>>()

        for (mail in response.mails) {
            val attribute = mail.attribute
            // put into the list
            val folderIdentifier = attribute.folderIdentifier
            var mailHeaderList = mailsPerFolder[folderIdentifier]
            if (mailHeaderList == null) {
                mailHeaderList = ArrayList()
                mailsPerFolder[folderIdentifier] = mailHeaderList
            }

            // modify the url
            mail.mailURI = "../../Mail/" + mail.mailURI
            mail.mailBodyURI = "../../Mail/" + mail.mailBodyURI

            // modify the url of the attachment
            val attachments = mail.attachments
            for (attachment in attachments.attachment) {
                attachment.attachmentURI = "../../Mail/" + attachment.attachmentURI
                attachment.temporaryURIfactoryURI = "../../Mail/" + attachment.temporaryURIfactoryURI
            }

            // add it to the list
            mailHeaderList.add(mail)
        }
        return mailsPerFolder
    }
}

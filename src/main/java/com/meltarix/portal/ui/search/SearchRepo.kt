/*
 * Runs mail searches on the server for one account or for every account, and writes the returned
 * headers into local folders. Each public search builds a SearchMailsBody, from mail uids or from
 * a free-text query. It then passes the body to the account loop, which calls the request executor
 * once per account and hands each folder-keyed result to processReceivedMessages. The
 * RestUiController is created when the first results arrive and reused after that.
 */
package com.meltarix.portal.ui.search

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.network.requests.SearchMailsBody
import com.meltarix.portal.network.responses.RestMessageHeaderResponse
import timber.log.Timber

class SearchRepo(
        private val preferences: Preferences,
        private val mailProviderClient: MailProviderClient,
        private val searchRequestExecutor: SearchRequestExecutor,
        private val conversionHelper: ConversionHelper
) {
    private var restUiController: RestUiController? = null

    suspend fun search(searchMailUids: List<String>, accountId: Long) {
        val searchJsonBody = generateStaticSearchJsonBody(searchMailUids)
        searchInAccounts(accountId, searchJsonBody)
    }

    suspend fun search(query: String, accountId: Long) {
        val searchBody = generateManualSearchJsonBody(query)
        searchInAccounts(accountId, searchBody)
    }

    private suspend fun searchInAccounts(accountId: Long, searchMailBody: SearchMailsBody) {
        // -100 means: search in all accounts
        if (accountId != -100L) {
            // An account id that matches no account runs no search and raises no error.
            preferences.getAccount(accountId)?.let {
                executeSearchInAccount(it, searchMailBody)
            }
        } else {
            preferences.getAccounts().forEach { account ->
                executeSearchInAccount(account, searchMailBody)
            }
        }
    }

    /**
     * Only NoNetworkCommandException reaches the caller, so losing the network stops the
     * all-accounts loop. Any other failure is logged and the loop goes on to the next account.
     */
    private suspend fun executeSearchInAccount(account: Account, mailsSearchBody: SearchMailsBody) {
        try {
            val resultMap = searchRequestExecutor.searchForMessages(account.uuid, mailsSearchBody)
            processReceivedMessages(resultMap, account)
        } catch (noNetworkException: NoNetworkCommandException) {
            throw noNetworkException
        } catch (exception: Exception) {
            Timber.e(exception, "Could not search in account: %s", account.email)
        }

    }

    private suspend fun generateManualSearchJsonBody(query: String): SearchMailsBody {
        // The query is appended unchanged after the header field list, so "bob" gives
        // "mail.header:from,replyTo,cc,bcc,to,subject:bob".
        val searchCondition = "mail.header:from,replyTo,cc,bcc,to,subject:"
        val mailQueryCondition = searchCondition + query

        return generateBaseSearchJsonBody(mailQueryCondition)
    }

    private suspend fun generateStaticSearchJsonBody(mailUids: List<String>): SearchMailsBody {
        val searchCondition = "mail.id.in:"

        // The server takes the uids joined by a bare ",": ["a", "b"] gives "mail.id.in:a,b".
        return generateBaseSearchJsonBody(searchCondition + mailUids.joinToString(","))
    }

    private suspend fun generateBaseSearchJsonBody(condition: String): SearchMailsBody {
        val pageSize = 100
        // Sends a single condition with a page size of 100, newest internal date first.
        return SearchMailsBody(listOf(condition), null, pageSize, "INTERNALDATE desc")
    }

    private suspend fun processReceivedMessages(folderMailsMap: Map<String, List<RestMessageHeaderResponse>>, account: Account) {
        if (restUiController == null) {
            restUiController = RestUiController()
        }

        folderMailsMap.forEach { (folderRemoteKey, mailHeaders) ->
            val folderId = conversionHelper.getFolderId(account.id, folderRemoteKey.toLong())
            // If the folder has no sync point, Long.MAX_VALUE is passed in its place.
            val syncPointDate = mailProviderClient.getSyncPointDateMillis(account.id, folderId)
                    ?: Long.MAX_VALUE

            restUiController!!.insertMailsFromSearchIntoFolder(account.id, folderId, mailHeaders, syncPointDate)
        }

        // Runs once per account after every folder is inserted, even when the result map is empty.
        mailProviderClient.notifyMailTableChanged()
    }

}

/*
 * Syncs a virtual folder page by page through search requests whose body each subclass builds.
 * sync fetches a first page and loadMore fetches later pages. The headers found are inserted into
 * their real folders, their synced flags are corrected, and their text bodies are downloaded.
 * Local items missing from the fetched page are then reconciled. numberOfLoadedItems is the paging
 * offset shared by all these calls, and preSync resets it to zero before a fresh sync.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.account.Account
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.network.requests.SearchMailsBody
import com.meltarix.portal.network.responses.RestMessageHeaderResponse
import timber.log.Timber

/**
 * Base class for folder sync implementations in the REST implementation.
 */
abstract class BaseVirtualFolderSync(
    private val folderProviderClient: FolderProviderClient,
    private val mailProviderClient: MailProviderClient,
    private val syncPreferences: SyncPreferences,
    private val commandFactory: CommandFactory = CommandFactory(),
    private val restUiController: RestUiController = RestUiController(),
    private val conversionHelper: ConversionHelper = ConversionHelper.getInstance(),
    private val searchRequestExecutor: SearchRequestExecutor
) : FolderSync {

    /**
     * Grows by the number of URIs returned per page. It is the remote offset for the next request
     * and the local offset in loadMore.
     */
    private var numberOfLoadedItems: Int = 0

    /**
     * Example: local a, b and c, with remote [a]. If b is unsynced it is deleted directly. If c is
     * synced, a search for "mail.id.in:c" runs, and c is deleted only if the server does not
     * return it. Any headers the server does return are processed like a normal page.
     */
    private fun updateLocalMailItems(localMailItems: List<VirtualMailItem>, remoteMailUris: List<String>, account: Account) {
        val mailToDeleteUids: MutableList<String> = mutableListOf()
        val remoteSyncedMailUids: MutableList<String> = mutableListOf()
        localMailItems.forEach { local ->
            if (!remoteMailUris.contains(local.uid)) {
                if (!local.isSynced) {
                    // Unsynced items are deleted directly; synced ones are looked up on the server first.
                    mailToDeleteUids.add(local.uid)
                } else {
                    remoteSyncedMailUids.add(local.uid)
                }
            }
        }
        if (remoteSyncedMailUids.isNotEmpty()) {
            val findUidsBody = generateFindUidsBody(remoteSyncedMailUids)
            val mailsPerFolderMap = searchRequestExecutor.searchForMessages(account.uuid, findUidsBody)
            val restMessageHeaderResponses: MutableList<RestMessageHeaderResponse> = mutableListOf()
            mailsPerFolderMap.entries.forEach { restMessageHeaderResponses.addAll(it.value) }
            val mailsFoundOnServerWithUids: List<String> = restMessageHeaderResponses.map { it.mailURI }
            val uidsOfMailsNotFound: List<String> = remoteSyncedMailUids.filter { !mailsFoundOnServerWithUids.contains(it) }
            mailToDeleteUids.addAll(uidsOfMailsNotFound)
            processReceivedMessages(account, mailsPerFolderMap)
        }
        if (mailToDeleteUids.isNotEmpty()) {
            mailProviderClient.deleteMailsByUuid(mailToDeleteUids.toTypedArray())
        }
    }

    private fun generateFindUidsBody(localOnlyMailUids: List<String>): SearchMailsBody {
        // Joins the uids with commas, so ["x","y"] becomes "mail.id.in:x,y"; the lambda leaves
        // each uid as it is.
        return SearchMailsBody(listOf("mail.id.in:${localOnlyMailUids.joinToString(",") { mailUids -> mailUids }}"))
    }

    override fun preSync(account: Account?, folderId: Long): Boolean {
        // Reset this value in order to calculate it again.
        numberOfLoadedItems = 0
        return true
    }

    override fun sync(account: Account?, folderId: Long) {
        account?.let { nonNullAccount ->
            val remoteMailUris: List<String> = syncNextPage(nonNullAccount, folderId, getInitialPageSize())
            val existingMailsUids = mailProviderClient.getVirtualMailItems(folderId)
            updateLocalMailItems(existingMailsUids, remoteMailUris, nonNullAccount)
        }
        // The refreshing flag is cleared even when the account is null.
        folderProviderClient.updateFolderCurrentlyRefreshing(folderId, false)
    }

    override fun loadMore(account: Account?, folderId: Long) {
        account?.let { nonNullAccount ->
            val remoteMailUris = syncNextPage(nonNullAccount, folderId, getPageSize())
            // The offset read here already includes the page that was just loaded.
            val existingMailsUids = mailProviderClient.getVirtualMailItemsWithOffset(folderId, numberOfLoadedItems)
            updateLocalMailItems(existingMailsUids, remoteMailUris, nonNullAccount)
        }
        folderProviderClient.updateFolderCurrentlyRefreshing(folderId, false)
    }

    private fun syncNextPage(account: Account, folderId: Long, pageSize: Int): List<String> {
        val remoteMailUris = mutableListOf<String>()
        try {
            val searchMailsBody = generateJsonBody(numberOfLoadedItems, pageSize, account.id)
            val mailsPerFolderMap = searchRequestExecutor.searchForMessages(account.uuid, searchMailsBody)
            processReceivedMessages(account, mailsPerFolderMap)

            remoteMailUris.addAll(mailsPerFolderMap.values.flatten().map { it.mailURI })
            // The count includes mails from every folder in the map, since the URIs were
            // flattened.
            numberOfLoadedItems += remoteMailUris.size

            // The last-sync time is only written when the search and processing did not throw.
            folderProviderClient.updateFolderLastSync(folderId, System.currentTimeMillis())
        } catch (e: Exception) {
            // Failures are only logged, and the URIs collected so far, often none, are returned.
            Timber.e(e, "Could not search in account: %s", account.email)
        }
        return remoteMailUris
    }

    /**
     * Flags all locally existing mails as synced that have been requested from the server. We're only checking the
     * internal date in this case.
     */
    private fun flagExistingMailsAsSynced(folderId: Long, headerList: List<RestMessageHeaderResponse>, syncPointMillis: Long) {
        headerList.forEach {
            val storedMail = mailProviderClient.getMail(folderId, it.mailURI, null)
            storedMail?.let { mail ->
                val syncStatus = mail.internalDate >= syncPointMillis
                val mailId = mail.id!!
                // The database is written only when the stored state differs.
                if (mail.isSynced != syncStatus) {
                    mailProviderClient.updateMailSyncedState(mailId, syncStatus, syncStatus, false)
                }
            }
        }
    }

    private fun processReceivedMessages(account: Account, folderMailsMap: Map<String, List<RestMessageHeaderResponse>>) {
        for ((key, value) in folderMailsMap) {
            val accountId = account.id
            // The map key is the folder identifier parsed as an offset; a non-numeric key throws
            // NumberFormatException, which syncNextPage catches.
            val folderIdOffset: Long = key.toLong()
            val folderId = conversionHelper.getFolderId(accountId, folderIdOffset)
            // Without a sync point, Long.MAX_VALUE makes every mail count as not synced.
            val syncPointMillis = mailProviderClient.getSyncPointDateMillis(account.id, folderId) ?: Long.MAX_VALUE

            // now insert them
            restUiController.insertMailsFromSearchIntoFolder(accountId, folderId, value, syncPointMillis)
            flagExistingMailsAsSynced(folderId, value, syncPointMillis)

            // download the text body
            downloadMessagesTextBody(account.uuid, accountId, folderId)
        }

        // tell the consumers
        mailProviderClient.notifyMailTableChanged()
    }

    private fun downloadMessagesTextBody(accountUuid: String, accountId: Long, folderId: Long) {
        var allPreviewLoaded = false
        try {
            val textBodyDownloader = commandFactory.getTextBodyDownloader(accountUuid, accountId, folderId)
            allPreviewLoaded = textBodyDownloader.download()
        } catch (e: Exception) {
            Timber.e(e, "Error while downloading body previews")
        }
        // Both a thrown error and a false result from download end up here.
        if (!allPreviewLoaded) {
            Timber.e("did not manage to load all message preview")
        }
    }

    private fun getInitialPageSize(): Int {
        // The debug override replaces the default page size of 50 for the first page.
        return if (syncPreferences.isDebugOverrideEnabled) {
            syncPreferences.debugPageSize
        } else {
            50
        }
    }

    private fun getPageSize(): Int {
        // Later pages default to 25 unless the debug override is on.
        return if (syncPreferences.isDebugOverrideEnabled) {
            syncPreferences.debugPageSize
        } else {
            25
        }
    }

    /**
     * Subclasses build the search request from the current offset, the page size and the account
     * id.
     */
    abstract fun generateJsonBody(
        numberOfItemsLoaded: Int,
        pageSize: Int,
        accountId: Long
    ): SearchMailsBody

    companion object {
        const val INITIAL_PAGE_SIZE = 50
        const val PAGE_SIZE = 25
    }
}

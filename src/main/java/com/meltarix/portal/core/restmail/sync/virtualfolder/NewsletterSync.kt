/*
 * Builds the search request that BaseVirtualFolderSync uses to page the newsletter virtual folder
 * for one account. The constructor passes its collaborators to the base class and keeps
 * queryProvider. On every call, generateJsonBody looks up the folder's stored selection for the
 * account. It sends that selection with TRASH and SPAM as the folder list, sorted newest
 * INTERNALDATE first.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor
import com.meltarix.portal.core.restmail.sync.BaseVirtualFolderSync
import com.meltarix.portal.core.restmail.sync.SyncPreferences
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.network.requests.SearchMailsBody

class NewsletterSync @JvmOverloads constructor(
    folderProviderClient: FolderProviderClient,
    mailProviderClient: MailProviderClient,
    syncPreferences: SyncPreferences,
    commandFactory: CommandFactory = CommandFactory(),
    restUiController: RestUiController= RestUiController(),
    conversionHelper: ConversionHelper = ConversionHelper.getInstance(),
    searchRequestExecutor: SearchRequestExecutor,
    private val queryProvider: VirtualFolderQueryProvider
): BaseVirtualFolderSync(
    folderProviderClient,
    mailProviderClient,
    syncPreferences,
    commandFactory,
    restUiController,
    conversionHelper,
    searchRequestExecutor
) {
    /**
     * numberOfItemsLoaded and pageSize are copied into the body as given. A missing query for id
     * 10 and this account makes !! throw NullPointerException.
     */
    override fun generateJsonBody(numberOfItemsLoaded: Int, pageSize: Int, accountId: Long): SearchMailsBody {

        // 10 is the id of the newsletter virtual folder
        val virtualFolderSearchQuery = queryProvider.getVirtualFolderSearchQuery(10, accountId)!!
        // A one-element list holding this folder's selection.
        val searchQueries = listOf(virtualFolderSearchQuery.selection)
        // The same TRASH and SPAM pair as in ConversationsSync.
        val folders = listOf("TRASH", "SPAM")
        return SearchMailsBody(searchQueries, numberOfItemsLoaded, pageSize, "INTERNALDATE desc", folders, true)
    }
}

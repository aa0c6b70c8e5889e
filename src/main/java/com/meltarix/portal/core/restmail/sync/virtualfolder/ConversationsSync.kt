/*
 * Builds the search request that BaseVirtualFolderSync sends when it pages the conversations
 * virtual folder for one account. The constructor forwards every collaborator to the base class
 * and keeps only queryProvider. generateJsonBody asks queryProvider for this folder's stored
 * selection on each call and wraps it in a SearchMailsBody.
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

class ConversationsSync @JvmOverloads constructor(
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
     * numberOfItemsLoaded and pageSize go into the body unchanged. The !! throws
     * NullPointerException when no query exists for this id and account.
     */
    override fun generateJsonBody(numberOfItemsLoaded: Int, pageSize: Int, accountId: Long): SearchMailsBody {
        // 13 is the id of the conversations virtual folder
        val virtualFolderSearchQuery = queryProvider.getVirtualFolderSearchQuery(13, accountId)!!
        val searchQueries: List<String> = listOf(virtualFolderSearchQuery.selection)
        // TRASH and SPAM fill the folder-list argument of SearchMailsBody; NewsletterSync passes
        // the same pair.
        val folders = listOf("TRASH", "SPAM")
        return SearchMailsBody(searchQueries, numberOfItemsLoaded, pageSize, "INTERNALDATE desc", folders, true)
    }
}

/*
 * Builds the search request that BaseVirtualFolderSync uses to page the favorites virtual folder
 * for one account. The constructor hands its collaborators to the base class and keeps only
 * queryProvider for generateJsonBody. On each call, generateJsonBody turns the folder's stored
 * selection into a SearchMailsBody. Unlike the other virtual-folder syncs here, it passes no
 * folder list.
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

class FavoritesSync @JvmOverloads constructor(
    folderProviderClient: FolderProviderClient,
    mailProviderClient: MailProviderClient,
    syncPreferences: SyncPreferences,
    commandFactory: CommandFactory = CommandFactory(),
    restUiController: RestUiController = RestUiController(),
    conversionHelper: ConversionHelper = ConversionHelper.getInstance(),
    searchRequestExecutor: SearchRequestExecutor,
    private val queryProvider: VirtualFolderQueryProvider
) : BaseVirtualFolderSync(
    folderProviderClient,
    mailProviderClient,
    syncPreferences,
    commandFactory,
    restUiController,
    conversionHelper,
    searchRequestExecutor
) {
    /**
     * The paging values are forwarded as given, so a second page of 25 is requested with
     * numberOfItemsLoaded 25 and pageSize 25.
     */
    override fun generateJsonBody(numberOfItemsLoaded: Int, pageSize: Int, accountId: Long): SearchMailsBody {
        // 9 is the id of the favorites virtual folder
        val select = queryProvider.getVirtualFolderSearchQuery(
            9,
            accountId
        )!!.selection
        // A one-element list, because SearchMailsBody takes its queries as a list.
        val searchQueries = listOf(select)
        // Null in the folder-list position, where the other syncs pass folder names, and sorting
        // by INTERNALDATE descending like them.
        return SearchMailsBody(searchQueries, numberOfItemsLoaded, pageSize, "INTERNALDATE desc", null, true)
    }
}

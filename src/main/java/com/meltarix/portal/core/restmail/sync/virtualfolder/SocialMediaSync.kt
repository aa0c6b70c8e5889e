/*
 * Builds the remote search request body for paging through the social media virtual folder, on top
 * of the shared virtual folder sync base. The REST selection string comes from
 * VirtualFolderQueryProvider for folder type 14, and this class only wraps it with paging,
 * ordering and excluded folders.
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

class SocialMediaSync @JvmOverloads constructor(folderProviderClient: FolderProviderClient, mailProviderClient: MailProviderClient,
        syncPreferences: SyncPreferences, commandFactory: CommandFactory = CommandFactory(),
        restUiController: RestUiController = RestUiController(), conversionHelper: ConversionHelper = ConversionHelper.getInstance(),
        searchRequestExecutor: SearchRequestExecutor, private val queryProvider: VirtualFolderQueryProvider)
    : BaseVirtualFolderSync(folderProviderClient, mailProviderClient, syncPreferences,
        commandFactory, restUiController, conversionHelper, searchRequestExecutor) {

    /**
     * Destructuring takes only the selection; for REMOTE queries the args list is empty anyway.
     * Results come newest first and leave out TRASH and SPAM. If the provider returns null, the
     * let block is skipped and the !! throws a NullPointerException.
     */
    override fun generateJsonBody(numberOfItemsLoaded: Int, pageSize: Int, accountId: Long): SearchMailsBody {
        // 14 is the social media folder type
        queryProvider.getVirtualFolderSearchQuery(14, accountId)?.let { (selection) ->
            return SearchMailsBody(
                    listOf(selection), numberOfItemsLoaded, pageSize, "INTERNALDATE desc",
                    listOf("TRASH", "SPAM"), true)
        }!!
    }
}

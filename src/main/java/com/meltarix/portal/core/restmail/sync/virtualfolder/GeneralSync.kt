/*
 * Builds the search request that BaseVirtualFolderSync uses to page the general virtual folder for
 * one account. Only queryProvider is kept; every other collaborator goes straight to the base
 * class. generateJsonBody reads the folder's stored selection for the given account. It then wraps
 * that selection with a five-name folder list, the longest list among these syncs.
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

class GeneralSync @JvmOverloads constructor(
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
     * Returns a fresh body each call, with the same query and paging arguments passed through. The
     * !! raises NullPointerException if the provider has nothing for this id and account.
     */
    override fun generateJsonBody(numberOfItemsLoaded: Int, pageSize: Int, accountId: Long): SearchMailsBody {


        // 12 is the id of the general virtual folder
        val virtualFolderSearchQuery = queryProvider.getVirtualFolderSearchQuery(12, accountId)!!
        // ismoreThanSeven holds just the single selection string, wrapped in a list as
        // SearchMailsBody expects.
        val ismoreThanSeven : List<String> = listOf(virtualFolderSearchQuery.selection)
        // Five folder names, compared with two in ConversationsSync and NewsletterSync.
        val folders = listOf("SPAM", "SENT",
            "DRAFTS", "OUTBOX", "TRASH")

        return SearchMailsBody(ismoreThanSeven, numberOfItemsLoaded, pageSize, "INTERNALDATE desc", folders, true)
    }
}

package com.meltarix.portal.ui.foldermanagement.view

import com.meltarix.portal.ui.foldermanagement.data.FolderManagementFolderItem

/**
 * The folder management screen's answers to a folder's popup menu.
 */
interface FolderManagementAdapterCallback {
    fun expireDaysChangeClicked(item: FolderManagementFolderItem)

    fun renameClicked(item: FolderManagementFolderItem)

    fun deleteClicked(item: FolderManagementFolderItem)

    fun syncClicked(item: FolderManagementFolderItem, newState: Boolean)
}

package com.meltarix.portal.ui.foldermanagement.data

/**
 * A folder as folder management lists it, with the actions it allows.
 */
data class FolderManagementFolderItem(
    val folderId: Long,
    val name: String,
    val isSynced: Boolean,
    val availableActions: Collection<FolderManagementAction>
)

package com.meltarix.portal.ui.foldermanagement.data

/**
 * What the user may do with a folder in folder management; HAS_OVERFLOW_MENU gives it the popup
 * menu that offers the others.
 */
enum class FolderManagementAction {
    HAS_OVERFLOW_MENU,
    RENAME,
    DELETE,
    CHANGE_EXPIRE_DAYS,
    CHANGE_SYNC
}

/*
 * A click listener for a folder row's overflow icon. Each click builds a fresh menu and trims it
 * to the actions the folder allows. It then labels the sync entry by the folder's current state
 * and shows the menu as a popup anchored to the icon. A selection returns through
 * onMenuItemSelected, which forwards the folder to the adapter callback.
 */
package com.meltarix.portal.ui.foldermanagement.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction.CHANGE_EXPIRE_DAYS
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction.CHANGE_SYNC
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction.DELETE
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction.HAS_OVERFLOW_MENU
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction.RENAME
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementFolderItem
import de.web.mobile.android.mail.R

/**
 * MenuBuilder, SupportMenuInflater and MenuPopupHelper are library-restricted AppCompat APIs,
 * hence the suppression.
 */
@SuppressLint("RestrictedApi")
class FolderPopMenuClickListener(private val context: Context,
                                 private val anchor: ImageView,
                                 private val folder: FolderManagementFolderItem,
                                 private val callbacks: FolderManagementAdapterCallback?) :
    View.OnClickListener, MenuBuilder.Callback {

    override fun onClick(v: View?) {
        val menuBuilder = MenuBuilder(context)
        menuBuilder.setCallback(this)

        val supportMenuInflater = SupportMenuInflater(context)
        // The menu items exist only when HAS_OVERFLOW_MENU is present. Without it the menu stays
        // empty, and the removals and lookup below find nothing.
        if (folder.availableActions.contains(HAS_OVERFLOW_MENU)) {
            supportMenuInflater.inflate(R.menu.foldermanagement_popup_menu, menuBuilder)
        }

        if (!folder.availableActions.contains(DELETE)) {
            menuBuilder.removeItem(R.id.folder_management_delete)
        }
        if (!folder.availableActions.contains(RENAME)) {
            menuBuilder.removeItem(R.id.folder_management_rename)
        }
        if (!folder.availableActions.contains(CHANGE_EXPIRE_DAYS)) {
            menuBuilder.removeItem(R.id.folder_management_change_expire_days)
        }

        // The label shows the opposite of the current state: a synced folder gets the "disable
        // sync" text and an unsynced one gets "enable sync".
        if (folder.availableActions.contains(CHANGE_SYNC)) {
            menuBuilder.findItem(R.id.folder_management_sync)?.title = getTextForSyncToggle(folder.isSynced)
        } else {
            menuBuilder.removeItem(R.id.folder_management_sync)
        }

        // The menu is rebuilt and a new helper is created on every click, so changes to the
        // folder's actions or sync state show up the next time the menu opens.
        val popupHelper = MenuPopupHelper(context, menuBuilder, anchor)
        popupHelper.setForceShowIcon(true)
        popupHelper.show()
    }

    private fun getTextForSyncToggle(isSynced: Boolean): CharSequence {
        return context.getText(
            if (isSynced) R.string.folder_management_menu_disable_sync
            else R.string.folder_management_menu_enable_sync
        )
    }

    /**
     * Returns true for the four known ids even when callbacks is null, so those selections count
     * as handled without any action.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.folder_management_change_expire_days -> {
                callbacks?.expireDaysChangeClicked(folder)
                true
            }
            R.id.folder_management_rename -> {
                callbacks?.renameClicked(folder)
                true
            }
            R.id.folder_management_delete -> {
                callbacks?.deleteClicked(folder)
                true
            }
            R.id.folder_management_sync -> {
                // Requests the inverse of the current state; e.g. isSynced true asks the callback
                // to set sync to false.
                callbacks?.syncClicked(folder, !folder.isSynced)
                true
            }
            else -> false
        }
    }

    /**
     * This is an empty implementation required by MenuBuilder.Callback.
     */
    override fun onMenuModeChange(menu: MenuBuilder?) {
    }
}

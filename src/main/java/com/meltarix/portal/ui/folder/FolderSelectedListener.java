/*
 * Callback receiving the id of a chosen folder.
 */
package com.meltarix.portal.ui.folder;

public interface FolderSelectedListener {

    void onFolderSelected(long folderId);
}

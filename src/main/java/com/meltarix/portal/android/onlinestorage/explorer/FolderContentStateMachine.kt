package com.meltarix.portal.android.onlinestorage.explorer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Turns the folder content at hand into the state the screen shows: content is shown as it is
 * (an error keeps it on show); without content the folder is loading, or failed after an error.
 */
class FolderContentStateMachine {

    private val folderContent = MutableLiveData<FolderContentState>()

    private var currentFolderContent: List<Resource>? = null

    fun getFolderContent(): LiveData<FolderContentState> = folderContent

    fun getCurrentFolderContent(): List<Resource>? = currentFolderContent

    /**
     * @param content the folder's children, null for a folder never listed
     */
    fun setupContentState(content: List<Resource>?, isError: Boolean = false) {
        currentFolderContent = content
        folderContent.value = when {
            content != null -> FolderContentState.DONE(content)
            isError -> FolderContentState.FAILURE
            else -> FolderContentState.LOADING_FOLDER_1ST_TIME
        }
    }
}

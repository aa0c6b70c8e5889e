package com.meltarix.portal.android.onlinestorage.explorer

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * What the folder screen shows: the folder's content, a failure, or the wait for a folder never
 * listed before.
 */
sealed class FolderContentState {

    data class DONE(val resources: List<Resource>) : FolderContentState()

    object FAILURE : FolderContentState()

    object LOADING_FOLDER_1ST_TIME : FolderContentState()
}

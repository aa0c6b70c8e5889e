package com.meltarix.portal.android.onlinestorage.shares.detail

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail

/**
 * What leaving the settings screen does with the PIN and permission on it: nothing when they are
 * the share's, a save when they are valid, else the user is asked whether to leave without saving.
 */
class SharePermissionChangeDecider {

    companion object {
        fun getSharePermissionChangeDecision(
            validity: SharePermissionPinValidity?,
            shareDetail: ShareDetail?,
            pin: String?,
            writable: Boolean
        ): SharePermissionChangeDecision = when {
            shareDetail == null -> SharePermissionChangeDecision.NO_CHANGE
            pin.orEmpty() == shareDetail.pin.orEmpty() && writable == shareDetail.writable -> SharePermissionChangeDecision.NO_CHANGE
            validity == null || validity == SharePermissionPinValidity.VALID_PIN -> SharePermissionChangeDecision.CHANGE_REQUIRES_PERMISSIONS_UPDATE
            else -> SharePermissionChangeDecision.CHANGE_REQURES_CONFIRMATION_DIALOG
        }
    }
}

/*
 * Lists the three outcomes of comparing the screen's PIN and permission with the share's.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail

enum class SharePermissionChangeDecision {
    NO_CHANGE,
    CHANGE_REQURES_CONFIRMATION_DIALOG,
    CHANGE_REQUIRES_PERMISSIONS_UPDATE
}

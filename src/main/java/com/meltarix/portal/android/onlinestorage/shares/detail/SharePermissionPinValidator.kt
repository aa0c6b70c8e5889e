package com.meltarix.portal.android.onlinestorage.shares.detail

/**
 * A PIN has at least four digits; a folder others may change needs one.
 */
class SharePermissionPinValidator {

    companion object {
        const val MIN_PIN_LENGTH = 4

        fun checkPermissionPinValidity(permissions: SharePermissions): SharePermissionPinValidity {
            val pin = permissions.pin.orEmpty()
            return when {
                pin.isEmpty() && permissions.isWritable && permissions.isContainer -> SharePermissionPinValidity.PIN_REQUIRED_FOR_WRITABLE
                pin.isNotEmpty() && pin.length < MIN_PIN_LENGTH -> SharePermissionPinValidity.PIN_TOO_SHORT
                else -> SharePermissionPinValidity.VALID_PIN
            }
        }
    }
}

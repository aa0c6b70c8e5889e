/*
 * Lists the results of checking a PIN on the settings screen.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail

enum class SharePermissionPinValidity {
    VALID_PIN,
    PIN_TOO_SHORT,
    PIN_REQUIRED_FOR_WRITABLE
}

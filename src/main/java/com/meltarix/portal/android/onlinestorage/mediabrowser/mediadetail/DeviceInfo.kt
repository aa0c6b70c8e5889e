/*
 * Camera model and shot settings of one photo, each possibly null.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

data class DeviceInfo(
        val model: String?,
        val exposureTime: String?,
        val fNumber: String?,
        val lensLength: String?,
        val iso: String?
)

/*
 * Dimensions, sizes and name of one file; only the parent resource id is non-null.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

data class FileInfo(
        val width: Int?,
        val height: Int?,
        val pixelSize: Long?,
        val fileSize: Long?,
        val fileName: String?,
        val parentResourceId: String
)

/*
 * Holds the module's view of a cloud file or folder. It is built either from a content provider
 * row through the Cursor constructor or from a server answer by the converter. The private Cursor
 * helpers return null for a column that is missing from the projection or holds NULL, and the
 * constructor maps each null to a default.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import android.database.Cursor
import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract.Resources
import kotlinx.android.parcel.Parcelize

/**
 * A file or folder of the cloud as the module keeps it: read from the content provider or
 * converted from a RestFS response. parentResourceId is "" for the root.
 */
@Parcelize
data class Resource(
    val resourceId: String,
    val name: String,
    val normalizedName: String,
    val mimeType: String?,
    val resourceType: ResourceType,
    val eTag: String?,
    val downloadUri: String?,
    val size: Long,
    val isSynced: Boolean,
    val thumbnailUri: String?,
    val syncedETag: String?,
    val creationMillis: Long?,
    val childCount: Int?,
    val parentResourceId: String,
    val isShared: Boolean,
    val shareExpirationDateMillis: Long,
    val hasSharePin: Boolean,
    val description: String?,
    val modificationMillis: Long,
    val serverCreationMillis: Long
) : Parcelable {

    /**
     * resourceId uses !! because the column is NOT NULL in the schema, so only a projection
     * without it throws. isSynced is true exactly when syncedETag is present. A missing size, or a
     * missing modification or server creation time, becomes 0. A missing expiration becomes -1,
     * and missing flags become false.
     */
    constructor(cursor: Cursor) : this(
        cursor.string(Resources.RESOURCE_URI)!!,
        cursor.string(Resources.NAME) ?: "",
        cursor.string(Resources.NORMALIZED_NAME) ?: "",
        cursor.string(Resources.MIME_TYPE),
        ResourceType.fromValue(cursor.string(Resources.RESOURCE_TYPE)),
        cursor.string(Resources.ETAG),
        cursor.string(Resources.DOWNLOAD_URI),
        cursor.long(Resources.SIZE) ?: 0L,
        cursor.string(Resources.SYNCED_ETAG) != null,
        cursor.string(Resources.THUMBNAIL_URI),
        cursor.string(Resources.SYNCED_ETAG),
        cursor.long(Resources.CREATION_MILLIS),
        cursor.long(Resources.CHILD_COUNT)?.toInt(),
        cursor.string(Resources.PARENT_URI) ?: "",
        (cursor.long(Resources.IS_SHARED) ?: 0L) != 0L,
        cursor.long(Resources.SHARE_EXPIRATION) ?: -1L,
        (cursor.long(Resources.SHARE_HAS_PIN) ?: 0L) != 0L,
        cursor.string(Resources.DESCRIPTION),
        cursor.long(Resources.MODIFICATION_MILLIS) ?: 0L,
        cursor.long(Resources.SERVER_CREATION_MILLIS) ?: 0L
    )

    /**
     * isContainer and isMedia are computed from other fields and are not parceled.
     */
    val isContainer: Boolean
        get() = resourceType == ResourceType.CONTAINER

    /**
     * For example, "image/png" and "video/mp4" count as media, while "application/pdf" and a null
     * type do not.
     */
    val isMedia: Boolean
        get() = mimeType?.let { it.startsWith("image/") || it.startsWith("video/") } ?: false

    /**
     * Gives Java callers a hasSharePin() method besides the property's generated getter.
     */
    fun hasSharePin(): Boolean = hasSharePin
}

/**
 * An index of -1 means the column is absent from the projection, and the result is then null, the
 * same as for a NULL value.
 */
private fun Cursor.string(column: String): String? =
    getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }

private fun Cursor.long(column: String): Long? =
    getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getLong(it) }

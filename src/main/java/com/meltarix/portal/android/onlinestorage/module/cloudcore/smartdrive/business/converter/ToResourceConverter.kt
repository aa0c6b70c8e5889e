/*
 * Builds the module's Resource objects from deserialized RestFS answers, one resource at a time or
 * as lists. The single-item convert does the field mapping. The list overloads reuse it for plain
 * lists and for search pages, and can optionally move folders ahead of files.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper

/**
 * Turns RestFS answers into Resources.
 */
object ToResourceConverter {

    @JvmStatic
    fun convert(response: ResponseInfo): Resource {
        // A response without info cannot give a name or type, so it fails here rather than
        // yielding a half-filled Resource.
        val info = response.info ?: throw IllegalArgumentException("Resource ${response.id} without info")
        // Only the first share element is used, and any element makes the resource count as
        // shared.
        val share = response.share?.share?.firstOrNull()
        // The isContainer flag takes precedence over the resourceType string, and an unknown or
        // missing string becomes FILE.
        val resourceType = if (info.isContainer) ResourceType.CONTAINER else ResourceType.fromValue(info.resourceType)
        // Server answers carry no local sync state, so isSynced is false and syncedETag is null. A
        // missing parentId becomes "", the root marker. Without a share, the expiration is -1 and
        // there is no pin.
        return Resource(
            response.id,
            info.name,
            ResourceHelper.normalizeFileName(info.name),
            info.mimeType,
            resourceType,
            info.eTag,
            response.meta?.downloadURI,
            info.size,
            false,
            response.meta?.thumbnailURI,
            null,
            info.creationMillis,
            info.childCount,
            response.parentId ?: "",
            share != null,
            share?.expirationMillis ?: -1L,
            share?.hasPin ?: false,
            info.description,
            info.modificationMillis,
            info.serverCreationMillis
        )
    }

    /**
     * @param foldersFirst puts the folders before the files, each in the given order
     */
    @JvmStatic
    @JvmOverloads
    fun convert(responses: List<ResponseInfo>?, foldersFirst: Boolean = false): List<Resource> {
        val resources = responses.orEmpty().map { convert(it) }
        // sortedBy is stable and false sorts before true, so [fileA, dirB, fileC] becomes [dirB,
        // fileA, fileC].
        return if (foldersFirst) resources.sortedBy { !it.isContainer } else resources
    }

    /**
     * A null search or null results gives an empty list. Search hits keep the server's order, with
     * folders not moved first.
     */
    @JvmStatic
    fun convert(search: ResponsePagedSearch?): List<Resource> = convert(search?.results)
}

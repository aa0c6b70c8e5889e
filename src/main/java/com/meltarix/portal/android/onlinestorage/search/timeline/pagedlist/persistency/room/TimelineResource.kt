/*
 * Converts between the shared Resource model and TimelineResource, the reduced form stored with
 * timeline rows. toTimelineResource copies only the fields TimelineResource declares and requires
 * a non-null eTag. toResource builds a Resource back with the type always FILE and the normalized
 * name recomputed from name.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.room

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper

/**
 * eTag!! throws NullPointerException for a resource without an eTag, so only resources that have
 * one can be stored. hasSharePin is read once here and kept as a plain Boolean.
 */
fun Resource.toTimelineResource(): TimelineResource = TimelineResource(
    resourceId = resourceId,
    name = name,
    mimeType = mimeType,
    eTag = eTag!!,
    size = size,
    thumbnailUri = thumbnailUri,
    creationMillis = creationMillis,
    parentResourceId = parentResourceId,
    isShared = isShared,
    shareExpirationDateMillis = shareExpirationDateMillis,
    hasSharePin = hasSharePin(),
    description = description,
    modificationMillis = modificationMillis,
    serverCreationMillis = serverCreationMillis
)

/**
 * Arguments are positional in Resource's constructor order. The literal null and false arguments
 * fill slots that have no TimelineResource field, so after a round trip those come back as null or
 * false whatever the original held.
 */
fun TimelineResource.toResource(): Resource =
    Resource(
        resourceId,
        name,
        ResourceHelper.normalizeFileName(name),
        mimeType,
        ResourceType.FILE,
        eTag,
        null,
        size,
        false,
        thumbnailUri,
        null,
        creationMillis,
        null,
        parentResourceId,
        isShared,
        shareExpirationDateMillis,
        hasSharePin,
        description,
        modificationMillis,
        serverCreationMillis
    )

/**
 * What the timeline keeps of a photo or video, embedded in its [TimelineItem] row.
 */
data class TimelineResource(
    val resourceId: String,
    val name: String,
    val mimeType: String?,
    val eTag: String,
    val size: Long,
    val thumbnailUri: String?,
    val creationMillis: Long?,
    val parentResourceId: String,
    val isShared: Boolean,
    val shareExpirationDateMillis: Long,
    val hasSharePin: Boolean,
    val description: String?,
    val modificationMillis: Long,
    val serverCreationMillis: Long
)

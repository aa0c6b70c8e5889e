package com.meltarix.portal.android.onlinestorage.mediabrowser

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * The photos and videos of a list, with the index of the one to show first.
 */
data class ResourcesWithSelectedPosition(val mediaList: List<Resource>, val position: Int)

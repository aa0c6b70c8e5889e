package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import kotlinx.android.parcel.Parcelize

/**
 * One folder on the way from the root to the folder on show.
 */
@Parcelize
data class NavigationSegment(val resource: Resource) : Parcelable

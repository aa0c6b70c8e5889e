package com.meltarix.portal.android.onlinestorage.monitoring.categories.timeline

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What one timeline screen saw until it closed; kept across recreation.
 */
@Parcelize
data class TimelineMonitoringRawData(
    var numberTimesFastScrollUsed: Int = 0,
    var numberOfPagesLoaded: Int = 0,
    var totalNumberOfPhotos: Int = 0
) : Parcelable

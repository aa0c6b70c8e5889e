package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingAppInfo

/**
 * What the tracking module asks of the app that hosts it.
 */
interface TrackingModuleAdapter {

    fun isInstrumentationTest(): Boolean

    /**
     * The tracked account; null without any.
     */
    fun getTrackingInfo(): TrackingAccountInfo?

    fun getTrackingInfo(accountId: Long): TrackingAccountInfo?

    fun getAppInfo(): TrackingAppInfo

    /**
     * The parameters of the index pixel, which reports the app's accounts.
     */
    fun constructIndexPixelParametersLabel(accountInfo: TrackingAccountInfo): String

    /**
     * Adds the app's labels to the parameters of a trusted mail's tracking pixel.
     */
    fun enrichTrustedMailTrackingParameters(folderType: Int, accountId: Long, parameters: String): String

    fun submitHandledCrash(throwable: Throwable, description: String)
}

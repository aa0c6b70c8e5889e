package com.meltarix.portal.android.onlinestorage.pcl

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider

/**
 * Lets through the messages meant for one screen.
 */
class PCLDisplayFilterValidator(private val location: PclLocation) : PCLProvider.DisplayFilter {

    override fun isDisplayable(message: PCLMessage) = message.location.equals(location.name, ignoreCase = true)
}

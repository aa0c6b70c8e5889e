package com.meltarix.android.pcl.model

/**
 * A message of a campaign shown inside a screen (its location), with the page its action opens.
 */
data class PCLMessage(
    val id: String,
    val location: String,
    val text: String,
    val actionUrl: String?
)

package com.meltarix.portal.android.onlinestorage.mediabrowser

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * The gallery's current photo or video (sticky, for screens that open later).
 */
data class PreviewFragmentSelectedEvent(val resource: Resource)

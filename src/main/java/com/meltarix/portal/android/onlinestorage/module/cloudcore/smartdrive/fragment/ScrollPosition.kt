package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment

/**
 * Where a list was scrolled to: the first visible item and how far its top is off the list's top.
 */
data class ScrollPosition(val position: Int, val offset: Int)

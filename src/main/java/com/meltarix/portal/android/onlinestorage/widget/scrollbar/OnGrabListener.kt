package com.meltarix.portal.android.onlinestorage.widget.scrollbar

/**
 * Hears when the user takes hold of a list's fast-scroll handle and lets it go.
 */
interface OnGrabListener {

    fun onHandleGrabbed()

    fun onHandleReleased()
}

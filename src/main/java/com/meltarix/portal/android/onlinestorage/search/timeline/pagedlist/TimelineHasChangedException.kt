package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

/**
 * The server's timeline no longer matches the stored one; the pages are read again.
 */
class TimelineHasChangedException(message: String) : Exception(message)

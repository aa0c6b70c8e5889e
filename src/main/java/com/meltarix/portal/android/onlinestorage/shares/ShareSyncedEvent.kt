package com.meltarix.portal.android.onlinestorage.shares

/**
 * One finished share sync; each one is a new value, so a later sync is told apart from the last.
 */
class ShareSyncedEvent private constructor(val number: Long) {

    companion object {
        private var count = 0L

        @JvmStatic
        @Synchronized
        fun next(): ShareSyncedEvent = ShareSyncedEvent(++count)
    }
}

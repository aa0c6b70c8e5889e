/*
 * Keeps a running count of newsletter header displays in its own SharedPreferences file, so the
 * total survives app restarts.
 */
package com.meltarix.portal.smartinbox

import android.content.Context

/**
 * Counts how often the smart views were shown, across app starts.
 */
class SmartInboxViewCounter(context: Context) {
    private val storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)

    fun incrementNewsletterHeaderShown() {
        // An absent count reads as 0, so the first call stores 1.
        storage.edit().putInt(KEY_NEWSLETTER_HEADER_SHOWN, storage.getInt(KEY_NEWSLETTER_HEADER_SHOWN, 0) + 1).apply()
    }

    companion object {
        const val STORAGE_NAME = "smart_inbox_view_counter"
        const val KEY_NEWSLETTER_HEADER_SHOWN = "newsletter_header_shown"
    }
}

package com.meltarix.portal.android.mail.trackandtrace

import android.content.Context

/**
 * The Track & Trace data the app keeps for an account, in a preferences file of the account's own,
 * so that it goes with the account as a whole.
 */
class TrackAndTraceRepo(private val context: Context) {

    fun deleteAllDataForAccount(accountUuid: String?) {
        if (!accountUuid.isNullOrEmpty()) {
            context.deleteSharedPreferences(storageName(accountUuid))
        }
    }

    companion object {
        @JvmStatic
        fun storageName(accountUuid: String) = "trackandtrace_$accountUuid"
    }
}

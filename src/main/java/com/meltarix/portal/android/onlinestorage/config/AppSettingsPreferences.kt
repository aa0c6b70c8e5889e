/*
 * Keeps an installation id and the user's offline-available migration decision in a private
 * shared-preferences file that is opened lazily on first access. Reads fall back to null and false
 * when nothing is stored. Writes use apply(), so they are queued and not committed before the
 * setter returns.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context

/**
 * Read/write access to the app settings shared preferences.
 */
open class AppSettingsPreferences(context: Context) {

    private val preferences by lazy {
        context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
    }

    open var installationId: String?
        get() = preferences.getString(KEY_INSTALLATION_ID, null)
        set(installationId) {
            preferences.edit()
                    .putString(KEY_INSTALLATION_ID, installationId)
                    .apply()
        }

    open var hasUserDecidedForOfflineAvailableMigration: Boolean
        get() = preferences.getBoolean(KEY_OFFLINE_AVAILABLE_MIGRATION_DECISION, false)
        set (decision){
            preferences.edit()
                    .putBoolean(KEY_OFFLINE_AVAILABLE_MIGRATION_DECISION, decision)
                    .apply()
        }

    companion object {
        /**
         * Public so that other classes, such as AutobackupConfig, can open the same preferences
         * file.
         */
        const val APPLICATION_PREFERENCES = "OnlineStorage.AppSettings"
        private const val KEY_INSTALLATION_ID = "generated.installation.id"
        private const val KEY_OFFLINE_AVAILABLE_MIGRATION_DECISION =
                "offline.available.migration.decision"
    }
}

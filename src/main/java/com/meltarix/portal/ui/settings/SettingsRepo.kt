package com.meltarix.portal.ui.settings

import com.meltarix.portal.account.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The accounts the settings list, read off the main thread.
 */
class SettingsRepo(private val preferences: Preferences) {

    suspend fun getAccounts(): List<SettingsAccount> = withContext(Dispatchers.IO) {
        preferences.availableAccounts.map { SettingsAccount(it.id, it.uuid, it.name) }
    }

    data class SettingsAccount(val id: Long, val uid: String, val name: String)
}

/*
 * Looks an account up by its uuid in the preferences; null when the preferences hold none.
 */
package com.meltarix.portal.android.database.dao

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import javax.inject.Inject

class AccountDao @Inject constructor(private val preferences: Preferences) {

    fun getAccount(uuid: String): Account? = preferences.getAccount(uuid)
}

/*
 * Reports whether any available account's opt-out value, read with argument 1, equals 1; with no
 * accounts it returns false.
 */
package com.meltarix.portal.consents

import com.meltarix.portal.account.Preferences

class TGPStatusProvider(private val preferences: Preferences) {

    fun hasAnyUserOptedOut(): Boolean {
        val accounts = preferences.availableAccounts.map { it.getTgpOptOutValue(1) }
        return if (accounts.isEmpty()) false else accounts.any { it == 1 }
    }
}

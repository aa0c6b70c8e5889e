package com.meltarix.portal.manager

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.lib.mobilecontext.MobileContext
import com.meltarix.portal.injection.ComponentProvider
import timber.log.Timber
import java.io.IOException
import javax.inject.Inject

class PayMailManager @Inject constructor() {

    /**
     * True when the service directory (PAC) kept with any available account names it a pay-mail
     * account; an account whose PAC was never fetched counts as a free one. The answer is kept
     * for the same accounts until invalidateAccountList.
     */
    fun isPayMailCustomer(): Boolean {
        val accounts = ComponentProvider.getApplicationComponent().preferences.availableAccounts
        val uuids = accounts.map { it.uuid }.toSet()
        kept?.let { if (it.first == uuids) return it.second }
        val payMail = accounts.any { account ->
            account.pacDocument?.let {
                try {
                    JSON.readValue(it, MobileContext::class.java).isPayMail
                } catch (e: IOException) {
                    Timber.w(e, "Kept PAC document unreadable")
                    false
                }
            } ?: false
        }
        kept = uuids to payMail
        return payMail
    }

    /**
     * The accounts changed: the next check reads their PAC documents again.
     */
    fun invalidateAccountList() {
        kept = null
    }

    private companion object {
        val JSON: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        // app-wide, as every injection gets a manager of its own
        @Volatile
        var kept: Pair<Set<String>, Boolean>? = null
    }
}

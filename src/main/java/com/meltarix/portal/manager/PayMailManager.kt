package com.meltarix.portal.manager

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.injection.ComponentProvider
import java.io.IOException
import javax.inject.Inject

class PayMailManager @Inject constructor() {

    /**
     * A customer who pays for mail with any of the accounts, as the accounts' kept PAC documents
     * say ("paymail"); an account whose document was not fetched yet does not count.
     */
    fun isPayMailCustomer(): Boolean = ComponentProvider.getApplicationComponent().preferences.accounts.any { account ->
        val document = account.pacDocument ?: return@any false
        try {
            ObjectMapper().readTree(document).path("paymail").asBoolean(false)
        } catch (e: IOException) {
            false
        }
    }
}

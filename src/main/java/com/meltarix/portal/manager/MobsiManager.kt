package com.meltarix.portal.manager

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider

/**
 * The MobSI user data (demographics) of an account, as last fetched from the MobSI service and kept
 * in a file per account.
 */
class MobsiManager(account: Account) {

    private val storage = ComponentProvider.getApplicationComponent().getMailApplication()
        .getSharedPreferences(STORAGE_PREFIX + account.uuid, Context.MODE_PRIVATE)

    /**
     * Empty until the data was fetched once, which gives each brand its default portal.
     */
    fun getAddressCountryIso(): String = storage.getString(KEY_ADDRESS_COUNTRY_ISO, null).orEmpty()

    companion object {
        private const val STORAGE_PREFIX = "mobsi."
        private const val KEY_ADDRESS_COUNTRY_ISO = "addressCountryIso"
    }
}

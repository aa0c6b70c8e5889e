package com.meltarix.portal.manager

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The MobSI user data (demographics) of an account, as last fetched from the MobSI service and kept
 * in a file per account. Nothing fetched yet reads as unknown.
 */
class MobsiManager(private val accountUuid: String) {

    constructor(account: Account) : this(account.uuid)

    private val storage = ComponentProvider.getApplicationComponent().getMailApplication()
        .getSharedPreferences(STORAGE_PREFIX + accountUuid, Context.MODE_PRIVATE)

    /**
     * Empty until the data was fetched once, which gives each brand its default portal.
     */
    val addressCountryIso: String get() = storage.getString(KEY_ADDRESS_COUNTRY_ISO, null).orEmpty()

    /**
     * yyyy-MM-dd, as MobSI gives it.
     */
    val birthdate: String? get() = storage.getString(KEY_BIRTHDATE, null)

    val zipCode: String? get() = storage.getString(KEY_ZIP_CODE, null)

    val gender: Gender get() = Gender.fromShortForm(storage.getString(KEY_GENDER, null))

    val hashedAccountId: String? get() = storage.getString(KEY_HASHED_ACCOUNT_ID, null)

    val registeredSince: String? get() = storage.getString(KEY_REGISTERED_SINCE, null)

    /**
     * Whole years since the birthdate, -1 without a readable one.
     */
    val age: Int
        get() = ageOn(birthdate)

    private fun ageOn(birthdate: String?): Int {
        birthdate ?: return -1
        val born = Calendar.getInstance()
        try {
            born.time = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(birthdate) ?: return -1
        } catch (e: ParseException) {
            return -1
        }
        val today = Calendar.getInstance()
        val age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        val beforeBirthday = today.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == born.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
        return if (beforeBirthday) age - 1 else age
    }

    /**
     * The TGP opt-out is a consent of the account, kept with it (Account.getTgpOptOutValue); an
     * account no longer there gives the default.
     */
    fun getTGPOptOut(defaultValue: Int): Int =
        ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountUuid)
            ?.getTgpOptOutValue(defaultValue) ?: defaultValue

    // DoAdditionalServiceCommand's daily fetch
    /**
     * Fetches the account's user data from MobSI and keeps what the app reads of it.
     */
    fun updateDemographicData(account: Account) {
        val userData = MailCommunicatorProvider().getMailCommunicator(account.uuid).userData
        val editor = storage.edit()
        listOf(KEY_ADDRESS_COUNTRY_ISO, KEY_BIRTHDATE, KEY_ZIP_CODE, KEY_GENDER, KEY_HASHED_ACCOUNT_ID, KEY_REGISTERED_SINCE).forEach { key ->
            val value = userData.path(key)
            if (value.isTextual) editor.putString(key, value.asText()) else editor.remove(key)
        }
        editor.apply()
        val tgpOptOut = userData.path(KEY_TGP_OPT_OUT)
        if (tgpOptOut.isInt) account.setTgpOptOutValue(tgpOptOut.asInt())
    }

    companion object {
        private const val STORAGE_PREFIX = "mobsi."
        private const val KEY_ADDRESS_COUNTRY_ISO = "addressCountryIso"
        private const val KEY_BIRTHDATE = "birthdate"
        private const val KEY_ZIP_CODE = "zipCode"
        private const val KEY_GENDER = "gender"
        private const val KEY_HASHED_ACCOUNT_ID = "hashedAccountId"
        private const val KEY_REGISTERED_SINCE = "registeredSince"
        private const val KEY_TGP_OPT_OUT = "tgpOptOut"
    }
}

/*
 * Stores the advertisement section of the config document and reads it back. A debug preferences
 * file can override the inbox ad timeout.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable

/**
 * The advertisement section, kept under advertisement.*.
 */
@Reusable
@SuppressLint("ApplySharedPref")
class AdvertisementConfigBlock(
    private val preferences: Lazy<SharedPreferences>,
    context: Context
) : ConfigBlock<ConfigDocument> {

    // written by the debug drawer's advertisement panel (AdvertisementModule)
    private val debugPreferences = context.getSharedPreferences("debug.advertisement", Context.MODE_PRIVATE)

    override fun persistConfiguration(configDocument: ConfigDocument) {
        configDocument.advertisement?.let { advertisement ->
            preferences.get().edit(commit = true) {
                putBoolean(GOOGLE_INBOX_AD, advertisement.googleInboxAd)
                // A timeout of 0 or below is not stored; the key is removed instead, so the getter
                // falls back to the debug value or 3000 ms. Example: 0 from the config removes the
                // key, and with no debug value the getter returns 3000.
                if (advertisement.inboxAdTimeout > 0) {
                    putLong(INBOX_AD_TIMEOUT, advertisement.inboxAdTimeout)
                } else {
                    remove(INBOX_AD_TIMEOUT)
                }
            }
        }
    }

    /**
     * False until a config with the section was stored.
     */
    fun isGoogleInboxAdEnabled() = preferences.get().getBoolean(GOOGLE_INBOX_AD, false)

    /**
     * Milliseconds the inbox ad may take to load; a timeout set in the debug drawer wins.
     */
    fun getInboxAdTimeout(): Long =
        debugPreferences.getLong("iba_debug_timeout", preferences.get().getLong(INBOX_AD_TIMEOUT, DEFAULT_INBOX_AD_TIMEOUT))

    override fun postConfigHook() {
    }

    companion object {
        private const val GOOGLE_INBOX_AD = "advertisement.google_inbox_ad"
        private const val INBOX_AD_TIMEOUT = "advertisement.inbox_ad_timeout"
        /**
         * Used when neither the debug file nor the stored config holds a timeout.
         */
        private const val DEFAULT_INBOX_AD_TIMEOUT = 3000L
    }
}

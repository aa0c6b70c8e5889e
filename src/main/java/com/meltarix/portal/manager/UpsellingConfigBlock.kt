package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy

/**
 * The upselling section of the app config: the premium page the drawer's footer links to.
 */
@SuppressLint("ApplySharedPref")
class UpsellingConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        configDocument.upselling?.let { upselling ->
            preferences.get().edit(commit = true) { putString(UPSELLING_URL, upselling.url) }
        }
    }

    override fun postConfigHook() {
        // nothing follows from a new upselling URL; the drawer reads it when it shows
    }

    /**
     * Null until a config names a page.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getUpsellingUrl(context: Context): String? = preferences.get().getString(UPSELLING_URL, null)

    companion object {
        private const val UPSELLING_URL = "upselling_url"
    }
}

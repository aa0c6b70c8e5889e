/*
 * Keeps the Post-Avise refresh interval from the config document's timeouts section and hands it,
 * through a static reader, to code that has only a Context. persistConfiguration writes or removes
 * the key in a synchronous commit. getPostAviseTimeout opens the config storage by name and falls
 * back to six hours.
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
import java.util.concurrent.TimeUnit

/**
 * The timeouts section, kept under timeouts.* in the config storage (ConfigBlock.STORAGE_NAME),
 * where workers scheduled without the component read them.
 */
@Reusable
@SuppressLint("ApplySharedPref")
class TimeoutConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        configDocument.timeouts?.let { timeouts ->
            preferences.get().edit(commit = true) {
                // Zero or a negative value removes the key, so the reader then returns the default
                // of 21,600,000 ms.
                if (timeouts.postAvise > 0) putLong(POST_AVISE, timeouts.postAvise) else remove(POST_AVISE)
            }
        }
    }

    override fun postConfigHook() {
    }

    companion object {
        private const val POST_AVISE = "timeouts.post_avise"
        private val DEFAULT_POST_AVISE = TimeUnit.HOURS.toMillis(6)

        /**
         * Milliseconds between two Post-Avise state refreshes.
         */
        @JvmStatic
        fun getPostAviseTimeout(context: Context): Long =
            context.getSharedPreferences(ConfigBlock.STORAGE_NAME, Context.MODE_PRIVATE)
                .getLong(POST_AVISE, DEFAULT_POST_AVISE)
    }
}

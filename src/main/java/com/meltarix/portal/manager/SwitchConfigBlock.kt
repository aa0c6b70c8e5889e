package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy

/**
 * A config section that is only an on/off switch, kept under its own key. A document without the
 * section leaves the stored switch as it was; a switch never configured is off.
 */
@SuppressLint("ApplySharedPref")
open class SwitchConfigBlock(
    private val preferences: Lazy<SharedPreferences>,
    private val key: String,
    private val section: (ConfigDocument) -> Boolean?
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        section(configDocument)?.let { enabled -> preferences.get().edit(commit = true) { putBoolean(key, enabled) } }
    }

    fun isEnabled(): Boolean = preferences.get().getBoolean(key, false)

    override fun postConfigHook() {
    }
}

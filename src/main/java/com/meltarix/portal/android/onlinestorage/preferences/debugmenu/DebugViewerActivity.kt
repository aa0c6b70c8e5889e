package com.meltarix.portal.android.onlinestorage.preferences.debugmenu

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager

/**
 * The module's debug switches (development mode or debug builds): the draft COCOS configuration
 * and the auto-backup kill switches, kept in the default preferences where the module reads them.
 */
class DebugViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val switches = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        DEBUG_KEYS.forEach { key ->
            switches.addView(SwitchCompat(this).apply {
                text = key
                isChecked = preferences.getBoolean(key, false)
                setOnCheckedChangeListener { _, checked -> preferences.edit().putBoolean(key, checked).apply() }
            })
        }
        setContentView(switches)
    }

    companion object {
        val DEBUG_KEYS = listOf("debug_use_cocos_draft", "debug_autobackup_hard_kill_switch", "debug_autobackup_soft_kill_switch")
    }
}

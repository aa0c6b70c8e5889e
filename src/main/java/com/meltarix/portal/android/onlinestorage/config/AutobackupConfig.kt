/*
 * Keeps two autobackup kill switches, hard and soft, as booleans in the same preferences file as
 * AppSettingsPreferences. The setters always write to that file. In debug builds, however, the
 * getters read separate debug switches from the default shared preferences, so values set through
 * the setters are not seen there. Every switch reads false when unset.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context

import androidx.preference.PreferenceManager

import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig

/**
 * Read/write access to the autobackup config shared preferences.
 */
class AutobackupConfig(private val context: Context) {

    /**
     * Shares its file with AppSettingsPreferences, so the keys here must stay distinct from that
     * class's keys.
     */
    private val preferences by lazy {
        context.getSharedPreferences(AppSettingsPreferences.APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
    }

    companion object {
        private const val SETTING_AUTOBACKUP_HARD_KILL = "autobackup.hard.disabled"
        private const val SETTING_AUTOBACKUP_SOFT_KILL = "autobackup.soft.disabled"
    }

    fun setAutoBackupHardKillOn(enabled: Boolean) {
        preferences.edit()
                .putBoolean(SETTING_AUTOBACKUP_HARD_KILL, enabled)
                .apply()
    }

    fun setAutoBackupSoftKillOn(enabled: Boolean) {
        preferences.edit()
                .putBoolean(SETTING_AUTOBACKUP_SOFT_KILL, enabled)
                .apply()
    }

    val isAutoBackupHardKillOn: Boolean
        get() = if (HostBuildConfig.isDebug()) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("debug_autobackup_hard_kill_switch", false)
        } else {
            preferences.getBoolean(SETTING_AUTOBACKUP_HARD_KILL, false)
        }

    val isAutoBackupSoftKillOn: Boolean
        get() = if (HostBuildConfig.isDebug()) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("debug_autobackup_soft_kill_switch", false)
        } else {
            preferences.getBoolean(SETTING_AUTOBACKUP_SOFT_KILL, false)
        }
}

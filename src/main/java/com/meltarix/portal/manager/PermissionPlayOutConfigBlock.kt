/*
 * Copies the permission play-out section of a config document into lazily obtained
 * SharedPreferences, and reads back its enabled flag, check interval and close action timer with
 * fixed defaults. The preferences are fetched through get() on every call. If a document has no
 * such section, the previously stored values stay as they were.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable
import timber.log.Timber

@Reusable
@SuppressLint("ApplySharedPref")
class PermissionPlayOutConfigBlock(
    val preferences: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    /**
     * The three values are written in a single synchronous commit, so readers never see a mix of
     * old and new values.
     */
    override fun persistConfiguration(configDocument: ConfigDocument) {
        Timber.i("Will persist PermissionPlayOut config")
        configDocument.permissionPlayOut?.let { permissionPlayOut ->
            preferences.get().edit(commit = true) {
                putBoolean(PERMISSION_PLAY_OUT_ENABLED, permissionPlayOut.isEnabled)
                putLong(PERMISSION_PLAY_OUT_CHECK_INTERVAL, permissionPlayOut.checkInterval)
                putLong(PERMISSION_PLAY_OUT_CLOSE_ACTION_TIMER, permissionPlayOut.closeActionTimer)
            }
        }
    }

    /**
     * Returns false until a document with the section has been persisted.
     */
    fun isPermissionPlayOutEnabled(): Boolean {
        return preferences.get().getBoolean(
            PERMISSION_PLAY_OUT_ENABLED,
            false
        )
    }

    fun getCheckInterval(): Long {
        return preferences.get().getLong(
            PERMISSION_PLAY_OUT_CHECK_INTERVAL,
            DEFAULT_CHECK_INTERVAL
        )
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    fun getCloseActionTimer(): Long {
        return preferences.get().getLong(
            PERMISSION_PLAY_OUT_CLOSE_ACTION_TIMER,
            0
        )
    }

    override fun postConfigHook() {

    }

    companion object {
        private const val PERMISSION_PLAY_OUT_ENABLED = "permission_play_out.enabled"
        private const val PERMISSION_PLAY_OUT_CHECK_INTERVAL = "permission_play_out.check_interval"
        private const val PERMISSION_PLAY_OUT_CLOSE_ACTION_TIMER = "permission_play_out.close_action_timer"

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000, which is one day if the value is read as milliseconds.
         * It is the value returned before any interval is stored.
         */
        private const val DEFAULT_CHECK_INTERVAL: Long = 24 * 60 * 60 * 1000
    }
}

package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.jobs.PostAviseUserStateUpdateWorker
import dagger.Lazy
import dagger.Reusable

/**
 * The features section, kept under features.*. Without a stored config each switch has the
 * default of FeaturesJson: only the new compose screen is on.
 */
@Reusable
@SuppressLint("ApplySharedPref")
class FeaturesConfigBlock(
    private val preferences: Lazy<SharedPreferences>,
    private val context: Context
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        configDocument.features?.let { features ->
            preferences.get().edit(commit = true) {
                putBoolean(NEW_COMPOSE, features.newComposeEnabled)
                putBoolean(ATTACHMENT_PREVIEW, features.attachmentPreview)
                putBoolean(POST_AVISE, features.postAviseEnabled)
                putBoolean(NEW_DRAFT_SYNC, features.newDraftSyncEnabled)
            }
        }
    }

    fun isNewComposeEnabled() = preferences.get().getBoolean(NEW_COMPOSE, true)

    fun isAttachmentPreviewEnabled() = preferences.get().getBoolean(ATTACHMENT_PREVIEW, false)

    fun isPostAviseEnabled() = preferences.get().getBoolean(POST_AVISE, false)

    fun isNewDraftSyncEnabled() = preferences.get().getBoolean(NEW_DRAFT_SYNC, false)

    /**
     * Once a config turns Post-Avise on, the accounts' Post-Avise states are kept fresh; the worker
     * itself skips the accounts the feature is not active for.
     */
    override fun postConfigHook() {
        if (isPostAviseEnabled()) {
            PostAviseUserStateUpdateWorker.schedule(context)
        }
    }

    companion object {
        private const val NEW_COMPOSE = "features.new_compose"
        private const val ATTACHMENT_PREVIEW = "features.attachment_preview"
        private const val POST_AVISE = "features.post_avise"
        private const val NEW_DRAFT_SYNC = "features.new_draft_sync"
    }
}

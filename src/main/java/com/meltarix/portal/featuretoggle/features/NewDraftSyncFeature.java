package com.meltarix.portal.featuretoggle.features;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.FeaturesConfigBlock;

/**
 * The new sync of the drafts folder; the debug settings can turn it on where the config does not.
 */
public class NewDraftSyncFeature implements Feature {
    // DebugSettingsFragment.NEW_DRAFT_SYNC, in the default preferences
    private static final String DEBUG_NEW_DRAFT_SYNC = "debug_experimental_new_draft_sync";

    private final FeaturesConfigBlock featuresConfigBlock;
    private final Context context;

    public NewDraftSyncFeature(FeaturesConfigBlock featuresConfigBlock, Context context) {
        this.featuresConfigBlock = featuresConfigBlock;
        this.context = context;
    }

    @Override
    public boolean isEnabledByConfig() {
        return featuresConfigBlock.isNewDraftSyncEnabled();
    }

    @Override
    public boolean isEnabled() {
        return isEnabledByConfig() || PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEBUG_NEW_DRAFT_SYNC, false);
    }
}

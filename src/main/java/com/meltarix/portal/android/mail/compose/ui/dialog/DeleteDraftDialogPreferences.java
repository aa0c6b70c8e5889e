/*
 * Stores in a private preferences file whether a confirmation is shown before a draft is
 * discarded; the dialog shows until it is turned off.
 */
package com.meltarix.portal.android.mail.compose.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Whether discarding a draft asks first.
 */
public class DeleteDraftDialogPreferences {
    private static final String STORAGE_NAME = "compose_preferences";
    private static final String SHOW_DELETE_DRAFT_DIALOG = "show_delete_draft_dialog";

    private final SharedPreferences storage;

    @Inject
    public DeleteDraftDialogPreferences(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getShowDeleteDraftDialog() {
        // The default true covers a fresh install or cleared data, before any setter call.
        return storage.getBoolean(SHOW_DELETE_DRAFT_DIALOG, true);
    }

    public void setShowDeleteDraftDialog(boolean show) {
        // apply() updates memory at once and writes to disk in the background.
        storage.edit().putBoolean(SHOW_DELETE_DRAFT_DIALOG, show).apply();
    }
}

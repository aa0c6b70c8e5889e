/*
 * Stores in shared preferences whether deleting a mail asks for confirmation.
 */
package com.meltarix.portal.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Whether deleting a mail asks first; the feedback text reads the same file and key.
 */
public class ConfirmDeletePreferences {
    /**
     * The same file name is used by DeleteNotUndoableSwipesPreferences, so renaming it would split
     * their keys and lose stored values.
     */
    private static final String STORAGE_NAME = "1und1MailerPreferences";
    private static final String SHOW_DELETE_CONFIRMATION = "show_delete_confirmation";

    private final SharedPreferences storage;

    @Inject
    public ConfirmDeletePreferences(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getShowDeleteConfirmation() {
        // Defaults to true, so deleting asks until the user turns it off.
        return storage.getBoolean(SHOW_DELETE_CONFIRMATION, true);
    }

    public void setShowDeleteConfirmation(boolean show) {
        // apply() writes asynchronously, but later reads from this storage see the new value at
        // once.
        storage.edit().putBoolean(SHOW_DELETE_CONFIRMATION, show).apply();
    }
}

/*
 * Stores in shared preferences whether a swipe that cannot be undone deletes without asking.
 */
package com.meltarix.portal.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a swipe that cannot be undone deletes at once, without asking.
 */
public class DeleteNotUndoableSwipesPreferences {
    /**
     * The same file as ConfirmDeletePreferences; both keys live side by side there.
     */
    private static final String STORAGE_NAME = "1und1MailerPreferences";
    private static final String DIRECTLY_DELETE = "directly_delete_not_undoable_swipes";

    private final SharedPreferences storage;

    public DeleteNotUndoableSwipesPreferences(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getDirectlyDeleteNotUndoableSwipes() {
        // Defaults to false, so such a swipe asks first until the user turns this on.
        return storage.getBoolean(DIRECTLY_DELETE, false);
    }

    public void setDirectlyDeleteNotUndoableSwipes(boolean directly) {
        storage.edit().putBoolean(DIRECTLY_DELETE, directly).apply();
    }
}

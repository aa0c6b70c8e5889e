package com.meltarix.portal.helpandfeedback.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the help and feedback screen keeps between visits, for the app as a whole.
 */
public class FeedbackDataRepository {
    public static final String STORAGE_NAME = "feedback_data";

    private final SharedPreferences storage;

    public FeedbackDataRepository(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Forgets everything, as when the last account is gone.
     */
    public void deleteAllItems() {
        storage.edit().clear().apply();
    }
}

package com.meltarix.portal.helper;

import android.app.Activity;
import android.content.Intent;

import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity;
import com.meltarix.portal.ui.preferences.AboutActivity;

/**
 * Starts the screens that several places open.
 */
public final class Interactions {

    private Interactions() {
    }

    public static void startFolderManagement(Activity activity, long accountId) {
        if (activity != null) {
            activity.startActivity(FolderManagementActivity.getIntent(activity, accountId));
        }
    }

    public static void startAboutScreen(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}

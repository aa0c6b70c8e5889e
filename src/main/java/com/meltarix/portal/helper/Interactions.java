/*
 * Static starters for screens that are opened from several places. Each builds an intent and
 * starts it on the activity passed in. Only startFolderManagement accepts a null activity; the
 * other two call the activity directly.
 */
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
        // A null activity makes the call do nothing instead of failing.
        if (activity != null) {
            activity.startActivity(FolderManagementActivity.getIntent(activity, accountId));
        }
    }

    /**
     * Mail ui: the feedback mail with the given attachments (content URIs).
     */
    public static void startExtendedFeedback(Activity activity, java.util.ArrayList<android.net.Uri> attachments) {
        // The feedback text is built anew on each call by a fresh MailFeedbackBuilder.
        Intent intent = new com.meltarix.portal.ui.compose.MailFeedbackIntentHelper().getFeedbackIntent(activity,
                new com.meltarix.portal.ui.compose.MailFeedbackBuilder().getFeedbackText());
        // The stream extra is added only for a non-empty list, and the list itself must not be
        // null.
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        activity.startActivity(intent);
    }

    public static void startAboutScreen(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}

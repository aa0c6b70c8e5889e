package com.meltarix.portal.ui.compose;

import android.app.Activity;
import android.content.Intent;

import de.web.mobile.android.mail.R;

/**
 * A mail to the feedback address with the given text, for the device's mail composer. Callers may
 * add a list of attachments (EXTRA_STREAM), which the composer may read.
 */
public class MailFeedbackIntentHelper {

    public Intent getFeedbackIntent(Activity activity, String text) {
        return new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("message/rfc822")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email_address)})
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject))
                .putExtra(Intent.EXTRA_TEXT, text);
    }
}

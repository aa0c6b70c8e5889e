package com.meltarix.portal.ui.compose;

import android.app.Activity;
import android.content.Intent;

import de.web.mobile.android.mail.R;

/**
 * A mail to the feedback address with the given text, for the device's mail composer.
 */
public class MailFeedbackIntentHelper {

    public Intent getFeedbackIntent(Activity activity, String text) {
        return new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email_address)})
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject))
                .putExtra(Intent.EXTRA_TEXT, text);
    }
}

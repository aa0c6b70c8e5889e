package com.meltarix.portal.android.mail.compose.attachment;

import javax.inject.Inject;

/**
 * The intents that pick attachments for the compose screen.
 */
public class AttachmentIntentHelper {

    @Inject
    public AttachmentIntentHelper() {
    }
}

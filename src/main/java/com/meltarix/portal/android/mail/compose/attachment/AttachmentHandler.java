package com.meltarix.portal.android.mail.compose.attachment;

import javax.inject.Inject;

/**
 * The compose screen's attachments: added, listed and removed.
 */
public class AttachmentHandler {

    @Inject
    public AttachmentHandler() {
    }
}

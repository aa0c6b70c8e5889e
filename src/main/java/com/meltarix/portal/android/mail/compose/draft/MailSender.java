package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * Sends the compose screen's mail.
 */
public class MailSender {

    @Inject
    public MailSender() {
    }
}

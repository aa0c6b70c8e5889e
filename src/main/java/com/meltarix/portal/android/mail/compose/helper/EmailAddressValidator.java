package com.meltarix.portal.android.mail.compose.helper;

import javax.inject.Inject;

/**
 * Checks the recipients' addresses of the compose screen.
 */
public class EmailAddressValidator {

    @Inject
    public EmailAddressValidator() {
    }
}

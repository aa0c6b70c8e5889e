package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * The contacts the compose screen suggests as recipients.
 */
public class ContactLoader {

    @Inject
    public ContactLoader() {
    }
}

package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * The sender identities the compose screen offers.
 */
public class ComposeIdentityLoader {

    @Inject
    public ComposeIdentityLoader() {
    }
}

package com.meltarix.portal.android.mail.compose.helper;

import javax.inject.Inject;

/**
 * Picks the sender identity of a reply.
 */
public class IdentityFilter {

    @Inject
    public IdentityFilter() {
    }
}

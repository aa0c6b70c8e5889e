package com.meltarix.portal.android.mail.compose.rest;

import javax.inject.Inject;

/**
 * Runs the compose screen's calls to the mail server.
 */
public class ComposeNetworkExecutor {

    @Inject
    public ComposeNetworkExecutor() {
    }
}

/*
 * Holds the network executor for the compose screen's server calls, handed in through the injected
 * constructor.
 */
package com.meltarix.portal.android.mail.compose;

import com.meltarix.portal.android.mail.compose.rest.ComposeNetworkExecutor;

import javax.inject.Inject;

/**
 * The compose screen's data from the mail server.
 */
public class ComposeRepo {
    final ComposeNetworkExecutor composeNetworkExecutor;

    @Inject
    public ComposeRepo(ComposeNetworkExecutor composeNetworkExecutor) {
        this.composeNetworkExecutor = composeNetworkExecutor;
    }
}

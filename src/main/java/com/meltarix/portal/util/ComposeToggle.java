package com.meltarix.portal.util;

import javax.inject.Inject;

/**
 * Injected into the debug settings beside the feature toggles, which decide on the compose screen.
 */
public class ComposeToggle {

    @Inject
    public ComposeToggle() {
    }
}

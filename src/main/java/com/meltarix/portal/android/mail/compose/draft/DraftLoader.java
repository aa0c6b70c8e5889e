package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * Loads a draft into the compose screen.
 */
public class DraftLoader {

    @Inject
    public DraftLoader() {
    }
}

package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * Saves the compose screen's mail as a draft.
 */
public class DraftHandler {

    @Inject
    public DraftHandler() {
    }
}

package com.meltarix.portal.android.mail.compose.draft.wrapper;

import javax.inject.Inject;

/**
 * The compose screen's strings.
 */
public class ResourceWrapper {

    @Inject
    public ResourceWrapper() {
    }
}

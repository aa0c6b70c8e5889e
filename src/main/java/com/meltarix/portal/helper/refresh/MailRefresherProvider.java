package com.meltarix.portal.helper.refresh;

import javax.inject.Inject;

/**
 * Injected into the widget configuration screen; no code of this build asks it for anything yet.
 */
public class MailRefresherProvider {

    @Inject
    public MailRefresherProvider() {
    }
}

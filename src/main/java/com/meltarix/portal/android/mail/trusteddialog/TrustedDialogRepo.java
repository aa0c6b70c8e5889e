package com.meltarix.portal.android.mail.trusteddialog;

import javax.inject.Inject;

/**
 * The trusted-sender seals (PAC TrustedDialog) of the mails a list shows; injected into the search screen.
 */
public class TrustedDialogRepo {

    @Inject
    public TrustedDialogRepo() {
    }
}

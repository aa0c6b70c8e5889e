package com.meltarix.portal.android.mail.draftsync.helper;

import javax.inject.Inject;

/**
 * Parses the address fields of drafts.
 */
public class AddressParser {

    @Inject
    public AddressParser() {
    }
}

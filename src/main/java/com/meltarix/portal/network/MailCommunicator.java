package com.meltarix.portal.network;

import com.meltarix.portal.account.Account;

/**
 * An account's access to its mail services. Their addresses and at-hints come from the account's
 * service directory (PAC, requestPAC()), which joins with its own part: until then the account
 * has no permission play-out page, so PermissionPlayOutHelper.canCheck() turns the layer down.
 */
public class MailCommunicator {
    private final Account account;

    MailCommunicator(Account account) {
        this.account = account;
    }

    public String getPPPLandingUri() {
        return "";
    }

    public String getPPPAccessToken() {
        return "";
    }
}

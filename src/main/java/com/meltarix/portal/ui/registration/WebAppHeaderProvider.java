package com.meltarix.portal.ui.registration;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.android.lib.RequestException;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a web app's first request: the account's access token for the web app's at-hint.
 * Call it off the main thread, as it may fetch the token.
 */
public class WebAppHeaderProvider {

    public Map<String, String> getHeaders(Account account, String atHint) throws RequestException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + new OAuth2LoginController().getAccessToken(account, atHint));
        return headers;
    }
}

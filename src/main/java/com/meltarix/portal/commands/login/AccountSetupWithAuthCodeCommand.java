package com.meltarix.portal.commands.login;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer;

/**
 * Sets an account up from the authorization code the sign-in page handed back.
 */
public class AccountSetupWithAuthCodeCommand extends AccountSetupCommand {
    private final AuthorizationCodeContainer code;

    public AccountSetupWithAuthCodeCommand(AuthorizationCodeContainer code) {
        super(null, null);
        this.code = code;
    }

    @Override
    OAuth2LoginController.TokenGrant signIn(OAuth2LoginController login) throws RequestException {
        return login.login(code);
    }
}

package com.meltarix.portal.commands.login.authcodegrant;

/**
 * The authorization code the sign-in page handed back to the app's redirect URI.
 */
public class AuthorizationCodeContainer {
    private final String code;
    private final String redirectUri;

    public AuthorizationCodeContainer(String code, String redirectUri) {
        this.code = code;
        this.redirectUri = redirectUri;
    }

    public String getCode() {
        return code;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}

package com.meltarix.portal.commands.login;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer;
import com.meltarix.portal.injection.ComponentProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import de.web.mobile.android.mail.R;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * OAuth2 sign-in: turns a password or an authorization code into the account's refresh token, and
 * the refresh token into short-lived access tokens, one per service at-hint (the token's scope).
 * The sign-in server is R.string.oauth2_base_url unless the "sign_in" settings name another.
 */
public class OAuth2LoginController {
    public static final String SETTINGS_NAME = "sign_in";
    public static final String SETTING_BASE_URL = "baseUrl";
    // the PAC endpoint of the accounts set up from now on (R.string.pac_url unless set)
    public static final String SETTING_PAC_URL = "pacUrl";
    static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
    private static final ObjectMapper JSON = new ObjectMapper();
    // Access tokens by account UUID and at-hint; a token is used until shortly before it expires.
    private static final Map<String, AccessToken> ACCESS_TOKENS = new ConcurrentHashMap<>();
    private static final long EXPIRY_MARGIN_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Context context;

    public OAuth2LoginController() {
        this(ComponentProvider.getApplicationComponent().getMailApplication());
    }

    public OAuth2LoginController(Context context) {
        this.context = context;
    }

    /**
     * Resource-owner grant: the answer holds the refresh token and the user name it belongs to.
     */
    public TokenGrant login(String email, String password) throws RequestException {
        return grant(new FormBody.Builder().add("grant_type", "password")
                .add("username", email).add("password", password).build());
    }

    public TokenGrant login(AuthorizationCodeContainer code) throws RequestException {
        return grant(new FormBody.Builder().add("grant_type", "authorization_code")
                .add("code", code.getCode()).add("redirect_uri", code.getRedirectUri()).build());
    }

    public String getAccessToken(Account account, String atHint) throws RequestException {
        String key = account.getUuid() + "|" + atHint;
        AccessToken cached = ACCESS_TOKENS.get(key);
        if (cached != null && cached.expiresAt - EXPIRY_MARGIN_MILLIS > System.currentTimeMillis()) {
            return cached.token;
        }
        String refreshToken = account.getRefreshToken();
        if (refreshToken == null) {
            throw new RequestException(401, "account " + account.getUuid() + " is not signed in");
        }
        JsonNode answer = post("token", new FormBody.Builder().add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken).add("scope", atHint).build());
        AccessToken token = new AccessToken(answer.path("access_token").asText(),
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(answer.path("expires_in").asLong(3600)));
        ACCESS_TOKENS.put(key, token);
        return token.token;
    }

    /**
     * Drops a token the server refused, so the next call asks for a fresh one.
     */
    public void forgetAccessToken(Account account, String atHint) {
        ACCESS_TOKENS.remove(account.getUuid() + "|" + atHint);
    }

    /**
     * Revokes the refresh token at the server when it can, and forgets it and its access tokens in
     * any case, so a removed account holds no credentials.
     */
    public void deleteRefreshToken(Account account) {
        String refreshToken = account.getRefreshToken();
        if (refreshToken != null) {
            try {
                post("revoke", new FormBody.Builder().add("token", refreshToken).build());
            } catch (RequestException e) {
                Timber.w(e, "Could not revoke the refresh token");
            }
        }
        account.setRefreshToken(null);
        ACCESS_TOKENS.keySet().removeIf(key -> key.startsWith(account.getUuid() + "|"));
    }

    private TokenGrant grant(FormBody form) throws RequestException {
        JsonNode answer = post("token", form);
        return new TokenGrant(answer.path("username").asText(), answer.path("refresh_token").asText());
    }

    private JsonNode post(String endpoint, FormBody form) throws RequestException {
        String baseUrl = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .getString(SETTING_BASE_URL, context.getString(R.string.oauth2_base_url));
        Request request = new Request.Builder().url(baseUrl + endpoint).post(form).build();
        try (Response response = HTTP.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new RequestException(response.code(), body);
            }
            return body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
        } catch (IOException e) {
            throw new RequestException("sign-in server not reached", e);
        }
    }

    public static final class TokenGrant {
        public final String username;
        public final String refreshToken;

        TokenGrant(String username, String refreshToken) {
            this.username = username;
            this.refreshToken = refreshToken;
        }
    }

    private static final class AccessToken {
        final String token;
        final long expiresAt;

        AccessToken(String token, long expiresAt) {
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }
}

// Stands in for the OAuth2 sign-in server: it knows users and their passwords, hands out
// authorization codes (what its login page would), and issues refresh and access tokens.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /oauth2/token (form: grant_type password | authorization_code | refresh_token) answers
 * tokens; POST /oauth2/revoke (form: token) revokes a refresh token and its access tokens.
 */
public final class SignInServer implements HttpHandler {

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();

    /** Lifetime of the access tokens issued from now on. */
    public volatile long accessTokenSeconds = 3600;

    public void addUser(String email, String password) {
        passwords.put(email, password);
    }

    /** What the login page does once the user signed in: a one-time code for the app. */
    public String issueCode(String email) {
        String code = "code-" + UUID.randomUUID();
        codes.put(code, email);
        return code;
    }

    /** Ends every access token issued so far, as if they had expired. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    /**
     * The user of a valid "Bearer" access token issued for the scope, else null.
     */
    public String userOf(String authorization, String scope) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        AccessToken token = accessTokens.get(authorization.substring("Bearer ".length()));
        boolean valid = token != null && token.scope.equals(scope) && token.expiresAt > System.currentTimeMillis()
                && refreshTokens.containsKey(token.refreshToken);
        return valid ? token.user : null;
    }

    public boolean hasRefreshToken(String refreshToken) {
        return refreshTokens.containsKey(refreshToken);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            Exchanges.status(exchange, 405, exchange.getRequestMethod());
            return;
        }
        Map<String, String> form = form(exchange);
        switch (Exchanges.subPath(exchange)) {
            case "token":
                token(exchange, form);
                break;
            case "revoke":
                String revoked = refreshTokens.remove(form.getOrDefault("token", ""));
                accessTokens.values().removeIf(token -> token.refreshToken.equals(form.get("token")));
                Exchanges.status(exchange, 200, revoked != null ? "revoked" : "unknown token");
                break;
            default:
                Exchanges.status(exchange, 404, Exchanges.subPath(exchange));
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        String user;
        if (grant.equals("password")) {
            String password = passwords.get(form.getOrDefault("username", ""));
            user = password != null && password.equals(form.get("password")) ? form.get("username") : null;
        } else if (grant.equals("authorization_code")) {
            user = codes.remove(form.getOrDefault("code", ""));
        } else if (grant.equals("refresh_token")) {
            String refreshToken = form.getOrDefault("refresh_token", "");
            user = refreshTokens.get(refreshToken);
            if (user != null) {
                String access = "at-" + UUID.randomUUID();
                String scope = form.getOrDefault("scope", "");
                accessTokens.put(access, new AccessToken(user, scope, refreshToken,
                        System.currentTimeMillis() + accessTokenSeconds * 1000));
                Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("access_token", access)
                        .put("token_type", "Bearer").put("expires_in", accessTokenSeconds).put("scope", scope));
                return;
            }
        } else {
            Exchanges.json(exchange, 400, Exchanges.JSON.createObjectNode().put("error", "unsupported_grant_type"));
            return;
        }
        if (user == null) {
            Exchanges.json(exchange, 400, Exchanges.JSON.createObjectNode().put("error", "invalid_grant"));
            return;
        }
        String refreshToken = "rt-" + UUID.randomUUID();
        refreshTokens.put(refreshToken, user);
        Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("refresh_token", refreshToken)
                .put("username", user).put("token_type", "Bearer"));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (!parts[0].isEmpty()) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static final class AccessToken {
        final String user;
        final String scope;
        final String refreshToken;
        final long expiresAt;

        AccessToken(String user, String scope, String refreshToken, long expiresAt) {
            this.user = user;
            this.scope = scope;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }
}

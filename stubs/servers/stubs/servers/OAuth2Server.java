// Stands in for the OAuth2 token server: it signs users in with any password and keeps the access
// tokens it issued, which the other stand-ins accept as "Authorization: Bearer <token>".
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
 * POST /oauth2/token with grant_type=password&amp;username=..&amp;password=.. answers a new access token.
 */
public final class OAuth2Server implements HttpHandler {

    private final Map<String, String> users = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"token".equals(Exchanges.subPath(exchange))) {
            Exchanges.status(exchange, 404, exchange.getRequestURI().getPath());
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String user = form.get("username");
        if (!"password".equals(form.get("grant_type")) || user == null || user.isEmpty()) {
            Exchanges.status(exchange, 400, "invalid_grant");
            return;
        }
        Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode()
                .put("access_token", issue(user)).put("token_type", "bearer").put("expires_in", 3600));
    }

    /**
     * A new access token for the user.
     */
    public String issue(String user) {
        String token = UUID.randomUUID().toString();
        users.put(token, user);
        return token;
    }

    /**
     * The user whose token the request carries; null (and a 401 answered) without a known one.
     */
    String authorizedUser(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("Bearer ")
                ? users.get(authorization.substring("Bearer ".length())) : null;
        if (user == null) {
            Exchanges.status(exchange, 401, "no valid access token");
        }
        return user;
    }
}

// Stands in for the permission center: the Smart Inbox permissions (SI_SMART_INBOX,
// SI_TRACK_AND_TRACE, SI_INTEREST_BASED_ADS) each user granted.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /permissions/ answers {"permissions": [{"name", "granted"}]} of the token's user; PUT with
 * {"name", "granted"} records one.
 */
public final class PermissionServer implements HttpHandler {

    private final SignInServer signIn;

    private final Map<String, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();

    PermissionServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String user = signIn.authorizedUser(exchange);
        if (user == null) {
            return;
        }
        if ("PUT".equals(exchange.getRequestMethod())) {
            JsonNode body = Exchanges.body(exchange);
            if (body == null || !body.path("name").isTextual() || !body.path("granted").isBoolean()) {
                Exchanges.status(exchange, 400, "a permission is {\"name\": ..., \"granted\": true|false}");
                return;
            }
            grant(user, body.get("name").asText(), body.get("granted").asBoolean());
        }
        ArrayNode list = Exchanges.JSON.createArrayNode();
        permissions.getOrDefault(user, Map.of()).forEach((name, granted) -> list.addObject().put("name", name).put("granted", granted));
        Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().set("permissions", list));
    }

    public void grant(String user, String permission, boolean granted) {
        permissions.computeIfAbsent(user, u -> new TreeMap<>()).put(permission, granted);
    }
}

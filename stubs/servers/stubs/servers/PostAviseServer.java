// Stands in for the Post-Avise (PostAnnouncement) status service: whether a user receives the
// announcement of the letters about to be delivered.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /postavise/ answers {"status": ACTIVATED | NOT_ACTIVATED} of the token's user; PUT with
 * {"status": ...} sets it. GET /postavise/web is the web app: a page with the user's status.
 */
public final class PostAviseServer implements HttpHandler {

    private final SignInServer signIn;

    private final Map<String, String> states = new ConcurrentHashMap<>();

    PostAviseServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String user = signIn.authorizedUser(exchange);
        if (user == null) {
            return;
        }
        // mail ui: the web app (PAC webAppUri) shows the user's status
        if (exchange.getRequestURI().getPath().endsWith("/web")) {
            byte[] page = ("<html><body><h1>Post-Avise</h1><p id=\"status\">" + states.getOrDefault(user, "NOT_ACTIVATED")
                    + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        if ("PUT".equals(exchange.getRequestMethod())) {
            JsonNode body = Exchanges.body(exchange);
            if (body == null || !body.path("status").isTextual()) {
                Exchanges.status(exchange, 400, "a status is {\"status\": ...}");
                return;
            }
            setStatus(user, body.get("status").asText());
        }
        Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("status", states.getOrDefault(user, "NOT_ACTIVATED")));
    }

    public void setStatus(String user, String status) {
        states.put(user, status);
    }
}

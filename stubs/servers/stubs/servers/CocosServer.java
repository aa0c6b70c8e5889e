// Stands in for the COCOS config server: it keeps published and draft JSON documents per
// configuration type and bundle id and answers the app's context with the matching one.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /cocos/{type}/{bundle}[?draft=true] with the app's context (client.app is required)
 * answers the draft when asked for and present, else the published document, 404 without one.
 * PUT stores a document (as draft with ?draft=true), GET shows the published one and DELETE drops
 * both.
 */
public final class CocosServer implements HttpHandler {

    private final Map<String, JsonNode> published = new ConcurrentHashMap<>();

    private final Map<String, JsonNode> drafts = new ConcurrentHashMap<>();

    private final Map<String, JsonNode> lastContexts = new ConcurrentHashMap<>();

    public void publish(String type, String bundleId, JsonNode document, boolean draft) {
        (draft ? drafts : published).put(type + "/" + bundleId, document);
    }

    /**
     * The context the app last posted for this bundle, or null.
     */
    public JsonNode lastContext(String type, String bundleId) {
        return lastContexts.get(type + "/" + bundleId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = Exchanges.subPath(exchange);
        boolean draft = "true".equals(Exchanges.query(exchange, "draft"));
        if (key.split("/").length != 2) {
            Exchanges.status(exchange, 404, "expected /cocos/{type}/{bundle}");
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "POST":
                JsonNode context = Exchanges.body(exchange);
                if (context == null || !context.path("client").path("app").isObject()) {
                    Exchanges.status(exchange, 400, "the context must describe client.app");
                    return;
                }
                lastContexts.put(key, context);
                JsonNode document = draft && drafts.containsKey(key) ? drafts.get(key) : published.get(key);
                if (document == null) {
                    Exchanges.status(exchange, 404, "no document for " + key);
                } else {
                    Exchanges.json(exchange, 200, document);
                }
                break;
            case "PUT":
                JsonNode body = Exchanges.body(exchange);
                if (body == null) {
                    Exchanges.status(exchange, 400, "a document is JSON");
                } else {
                    (draft ? drafts : published).put(key, body);
                    Exchanges.json(exchange, 200, body);
                }
                break;
            case "GET":
                if (published.containsKey(key)) {
                    Exchanges.json(exchange, 200, published.get(key));
                } else {
                    Exchanges.status(exchange, 404, "no document for " + key);
                }
                break;
            case "DELETE":
                boolean removed = published.remove(key) != null | drafts.remove(key) != null;
                Exchanges.status(exchange, removed ? 200 : 404, key);
                break;
            default:
                Exchanges.status(exchange, 405, exchange.getRequestMethod());
        }
    }
}

// Stands in for the AppMon app monitoring server: it counts the events, errors and durations the
// app reports, each event once by its id however often it is resent.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /appmon/{api} with an X-Event-Id header stores the event under its API: app-events and
 * app-errors take {group, name, increment, properties}, app-performance takes {group, durations,
 * properties}. An unknown API is 404, an event without its fields 400. GET /appmon/{api} lists
 * what was stored.
 */
public final class AppMonServer implements HttpHandler {

    private final Map<String, Map<String, JsonNode>> events = new LinkedHashMap<>();

    public AppMonServer() {
        events.put("app-events", new LinkedHashMap<>());
        events.put("app-errors", new LinkedHashMap<>());
        events.put("app-performance", new LinkedHashMap<>());
    }

    /**
     * The events stored under this API, in the order they first arrived.
     */
    public synchronized List<JsonNode> received(String api) {
        return new ArrayList<>(events.getOrDefault(api, Map.of()).values());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String api = Exchanges.subPath(exchange);
        Map<String, JsonNode> stored;
        synchronized (this) {
            stored = events.get(api);
        }
        if (stored == null) {
            Exchanges.status(exchange, 404, "no AppMon API " + api);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            Exchanges.json(exchange, 200, received(api));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String id = exchange.getRequestHeaders().getFirst("X-Event-Id");
            JsonNode event = Exchanges.body(exchange);
            boolean durations = api.equals("app-performance");
            if (id == null || id.isEmpty() || event == null || !event.path("group").isTextual()
                    || (durations ? !event.path("durations").isObject() : !event.path("name").isTextual())) {
                Exchanges.status(exchange, 400, "an event needs an X-Event-Id, a group and its fields");
                return;
            }
            synchronized (this) {
                stored.putIfAbsent(id, event);
            }
            Exchanges.status(exchange, 202, id);
        } else {
            Exchanges.status(exchange, 405, exchange.getRequestMethod());
        }
    }
}

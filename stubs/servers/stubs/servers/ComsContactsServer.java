// Stand-in for the legacy Coms contacts server: the contacts of each account, listed in pages with the ETag of their state, 304 when
// the client's If-None-Match is still current.
package stubs.servers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code /coms/<account>/contacts?offset=&limit=} answers a page {"contact": [...]} (bearer token required);
 * {@code PUT /coms/<account>/contacts/<id>} stores a contact (its uri becomes the path), {@code DELETE} removes it. Every change
 * gives the account's contacts a new ETag.
 */
public final class ComsContactsServer implements HttpHandler {

    private final Map<String, Map<String, ObjectNode>> contacts = new ConcurrentHashMap<>();

    private final Map<String, Integer> versions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = Exchanges.subPath(exchange).split("/", 3);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= "Bearer ".length()) {
            Exchanges.status(exchange, 401, "bearer token required");
            return;
        }
        if (path.length < 2 || !"contacts".equals(path[1])) {
            Exchanges.status(exchange, 404, "unknown path");
            return;
        }
        String account = path[0];
        synchronized (this) {
            if (path.length == 2 && "GET".equals(exchange.getRequestMethod())) {
                page(exchange, account);
            } else if (path.length == 3 && "PUT".equals(exchange.getRequestMethod())) {
                store(account, path[2], (ObjectNode) Exchanges.body(exchange));
                Exchanges.status(exchange, 200, "stored");
            } else if (path.length == 3 && "DELETE".equals(exchange.getRequestMethod())) {
                boolean removed = contacts(account).remove(path[2]) != null;
                changed(account);
                Exchanges.status(exchange, removed ? 200 : 404, removed ? "deleted" : "no such contact");
            } else {
                Exchanges.status(exchange, 405, "method not allowed");
            }
        }
    }

    /**
     * Stores a contact of the account under the id; its uri is its path on this server.
     */
    public synchronized void store(String account, String id, ObjectNode contact) {
        contact.put("uri", "/coms/" + account + "/contacts/" + id);
        contacts(account).put(id, contact);
        changed(account);
    }

    private void page(HttpExchange exchange, String account) throws IOException {
        String etag = "\"" + account + "-" + versions.getOrDefault(account, 0) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        int offset = Integer.parseInt(valueOr(Exchanges.query(exchange, "offset"), "0"));
        int limit = Integer.parseInt(valueOr(Exchanges.query(exchange, "limit"), "500"));
        List<ObjectNode> all = new ArrayList<>(contacts(account).values());
        ObjectNode page = Exchanges.JSON.createObjectNode();
        ArrayNode list = page.putArray("contact");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            list.add(all.get(i));
        }
        Exchanges.json(exchange, 200, page);
    }

    private Map<String, ObjectNode> contacts(String account) {
        return contacts.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    private void changed(String account) {
        versions.merge(account, 1, Integer::sum);
    }

    private static String valueOr(String value, String fallback) {
        return value == null ? fallback : value;
    }
}

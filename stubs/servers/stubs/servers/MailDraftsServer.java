// Stands in for the mail REST service's drafts part: each user's drafts and trash, kept in memory.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Below /mail/: GET drafts[?count=n] (ETag, If-None-Match gives 304), POST drafts, GET drafts/{uid},
 * drafts/{uid}/body, drafts/{uid}/preview, PUT drafts/{uid}, and POST messages/batchupdate with
 * {"folderType": "TRASH" | "expunge": true, "mailURIs": [...]}.
 */
public final class MailDraftsServer implements HttpHandler {

    private static final int PREVIEW_LENGTH = 40;

    private final SignInServer signIn;

    private final String base;

    private final AtomicInteger nextUid = new AtomicInteger(1);

    private final Map<String, Map<String, ObjectNode>> drafts = new ConcurrentHashMap<>();

    private final Map<String, Map<String, ObjectNode>> trash = new ConcurrentHashMap<>();

    MailDraftsServer(SignInServer signIn, String base) {
        this.signIn = signIn;
        this.base = base;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String user = signIn.authorizedUser(exchange);
        if (user == null) {
            return;
        }
        Map<String, ObjectNode> mine = drafts(user);
        // registered for /mail/drafts and /mail/messages/batchupdate beside the mail REST stand-in
        String[] path = exchange.getRequestURI().getPath().substring("/mail/".length()).replaceAll("/+$", "").split("/");
        String method = exchange.getRequestMethod();
        if (path[0].equals("messages") && path.length == 2 && path[1].equals("batchupdate") && method.equals("POST")) {
            batchUpdate(exchange, user);
        } else if (!path[0].equals("drafts")) {
            Exchanges.status(exchange, 404, exchange.getRequestURI().getPath());
        } else if (path.length == 1 && method.equals("GET")) {
            list(exchange, mine);
        } else if (path.length == 1 && method.equals("POST")) {
            ObjectNode draft = store(exchange, mine, "d" + nextUid.getAndIncrement());
            if (draft != null) {
                exchange.getResponseHeaders().set("Location", draft.get("mailURI").asText());
                Exchanges.json(exchange, 201, meta(draft));
            }
        } else if (!mine.containsKey(path[1])) {
            Exchanges.status(exchange, 404, "no draft " + path[1]);
        } else if (path.length == 2 && method.equals("PUT")) {
            ObjectNode draft = store(exchange, mine, path[1]);
            if (draft != null) {
                Exchanges.json(exchange, 200, meta(draft));
            }
        } else if (path.length == 2) {
            Exchanges.json(exchange, 200, meta(mine.get(path[1])));
        } else if (path[2].equals("body")) {
            text(exchange, mine.get(path[1]).path("body").asText());
        } else {
            String body = mine.get(path[1]).path("body").asText();
            text(exchange, body.length() > PREVIEW_LENGTH ? body.substring(0, PREVIEW_LENGTH) : body);
        }
    }

    public synchronized Map<String, ObjectNode> drafts(String user) {
        return drafts.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    public synchronized Map<String, ObjectNode> trash(String user) {
        return trash.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private void list(HttpExchange exchange, Map<String, ObjectNode> mine) throws IOException {
        String count = Exchanges.query(exchange, "count");
        ArrayNode list = Exchanges.JSON.createArrayNode();
        for (ObjectNode draft : mine.values()) {
            if (count == null || list.size() < Integer.parseInt(count)) {
                list.add(meta(draft));
            }
        }
        String eTag = "\"" + Integer.toHexString(list.toString().hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", eTag);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().set("mail", list));
    }

    private ObjectNode store(HttpExchange exchange, Map<String, ObjectNode> mine, String uid) throws IOException {
        JsonNode body = Exchanges.body(exchange);
        if (body == null || !body.path("subject").isTextual() || !body.path("body").isTextual()) {
            Exchanges.status(exchange, 400, "a draft has a subject and a body");
            return null;
        }
        ObjectNode draft = ((ObjectNode) body).put("uid", uid).put("mailURI", base + "mail/drafts/" + uid);
        mine.put(uid, draft);
        return draft;
    }

    private void batchUpdate(HttpExchange exchange, String user) throws IOException {
        JsonNode body = Exchanges.body(exchange);
        if (body == null || !body.path("mailURIs").isArray()) {
            Exchanges.status(exchange, 400, "a batch update lists mailURIs");
            return;
        }
        List<String> moved = new ArrayList<>();
        for (JsonNode uri : body.get("mailURIs")) {
            String uid = uri.asText().substring(uri.asText().lastIndexOf('/') + 1);
            ObjectNode draft = drafts(user).remove(uid);
            if (draft != null) {
                moved.add(uid);
                if ("TRASH".equals(body.path("folderType").asText())) {
                    trash(user).put(uid, draft);
                }
            }
        }
        Exchanges.json(exchange, 200, Exchanges.JSON.valueToTree(moved));
    }

    private static ObjectNode meta(ObjectNode draft) {
        return Exchanges.JSON.createObjectNode().put("mailURI", draft.get("mailURI").asText())
                .put("uid", draft.get("uid").asText()).put("subject", draft.path("subject").asText());
    }

    private static void text(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

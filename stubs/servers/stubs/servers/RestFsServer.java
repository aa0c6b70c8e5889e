/*
 * Answers RestFS-style HTTP requests purely from memory. Each account is made on first use from
 * the first path segment and holds a map of nodes linked by parentId below the fixed root and
 * trash nodes, plus a map of connected-share JSON objects. register installs one context whose
 * handler runs handle under the instance's lock, the same lock the synchronized setup methods
 * take. An HttpError becomes its status with an {"error": code} body, and any other
 * RuntimeException becomes 500. No credentials are checked in this stub: the account segment alone
 * selects, or creates, the account.
 */
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the RestFS server (cloud storage), its public-share API and its download
 * (CGate) URLs. Keeps a tree of folders and files per account in memory, rooted at the aliases
 * "root" and "trash", and answers from it. The first path segment after the prefix names the
 * account, so an account's RestFS service URI (as the PAC document gives it) is
 * http://host:port/<prefix>/<account>/. Routes below it:
 * userinfo (POST userinfo/quota grants the storage bonus; an upload past the storage gets 507); resource/<id>[?children=true] (GET, PATCH name|description, DELETE);
 * resource/<id>/children (POST: JSON {name, resourceType} makes a folder, raw bytes with ?name=
 * upload a file, ?move=true with {ids} moves, ?copy=true with {ids} copies); resource/<id>/share (GET, POST, PATCH, DELETE);
 * shares; search and search/facets (POST, query JSON as SearchQueryBuilder writes it);
 * connectedShare[/<hash>] (GET, PUT, PATCH, DELETE); download/<id>; and the public share API
 * share/@<osServiceId>/<hash>/resource/<id>[/children] (PIN in header X-Share-Pin; a POST of a
 * file body with ?name= uploads into a writable share) and
 * share/@<osServiceId>/<hash>/trash.
 */
public final class RestFsServer {

    public static final String ROOT = "root";
    public static final String TRASH = "trash";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicLong CLOCK = new AtomicLong();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    String prefix = "/restfs/";

    /**
     * Serves under prefix (e.g. "/restfs/") on the given server.
     */
    public void register(HttpServer server, String prefix) {
        this.prefix = prefix.endsWith("/") ? prefix : prefix + "/";
        server.createContext(this.prefix, exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (HttpError e) {
                send(exchange, e.status, e.code == null ? null : JSON.createObjectNode().put("error", e.code));
            } catch (RuntimeException e) {
                send(exchange, 500, JSON.createObjectNode().put("error", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    /**
     * Adds a file for tests and demos; createdMillis is when it was taken, width its pixel width
     * (images and videos). Returns its id.
     */
    public synchronized String addFile(String account, String parentId, String name, String mimeType, byte[] content, long createdMillis, int width) {
        Node node = create(account(account), parentId, name, false);
        node.mimeType = mimeType;
        node.content = content;
        node.created = createdMillis;
        node.width = width;
        return node.id;
    }

    /**
     * The account's storage without the bonus, for tests and demos (2 GiB until set); an upload
     * past the storage is refused with 507.
     */
    public synchronized void setStorage(String account, long bytes) {
        account(account).baseBytes = bytes;
    }

    public synchronized String addFolder(String account, String parentId, String name) {
        return create(account(account), parentId, name, true).id;
    }

    /**
     * The osServiceId under which the account's public shares are reached ("@" + id in share links).
     */
    public synchronized String osServiceId(String account) {
        return account(account).osServiceId;
    }

    /**
     * Shares a resource of the account for tests and demos, with a PIN or none; returns the share's hash.
     */
    public synchronized String share(String account, String id, String pin, boolean writable) {
        Account owner = account(account);
        String hash = "h" + ids.incrementAndGet();
        Node node = owner.node(id);
        node.share = new Share("@" + owner.osServiceId + "/" + hash, hash);
        node.share.pin = pin;
        node.share.writable = writable;
        return hash;
    }

    private Account account(String name) {
        return accounts.computeIfAbsent(name, Account::new);
    }

    private Node create(Account account, String parentId, String name, boolean container) {
        Node parent = account.node(parentId);
        if (!parent.container) {
            throw new HttpError(400, "NOT_A_FOLDER");
        }
        if (name == null || name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) {
            throw new HttpError(400, "NAME_NOT_VALID");
        }
        if (account.childNamed(parent.id, name, null) != null) {
            throw new HttpError(409, container ? "DUPLICATE_FOLDER" : "NAME_CONFLICT");
        }
        Node node = new Node("r" + ids.incrementAndGet(), parent.id, name, container);
        account.nodes.put(node.id, node);
        return node;
    }

    /**
     * A copy keeps the content, type and capture time; a folder is copied with all it holds.
     */
    private Node copy(Account account, Node original, String parentId) {
        String name = original.name;
        while (account.childNamed(parentId, name, null) != null) {
            name = "Copy of " + name;
        }
        Node copy = create(account, parentId, name, original.container);
        copy.mimeType = original.mimeType;
        copy.content = original.content;
        copy.created = original.created;
        copy.width = original.width;
        for (Node child : new ArrayList<>(account.nodes.values())) {
            if (original.id.equals(child.parentId)) {
                copy(account, child, copy.id);
            }
        }
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(prefix.length());
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
            }
        }
        if (segments.isEmpty()) {
            throw new HttpError(404, null);
        }
        Account account = account(segments.get(0));
        List<String> route = segments.subList(1, segments.size());
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + prefix + segments.get(0) + "/";
        String first = route.isEmpty() ? "" : route.get(0);
        switch (first) {
            case "userinfo":
                // POST userinfo/quota: the one-time storage bonus of the account (1 GiB)
                if (method.equals("POST") && route.size() > 1 && "quota".equals(route.get(1))) {
                    account.bonusBytes = 1L << 30;
                }
                ObjectNode user = JSON.createObjectNode();
                user.putObject("account").put("osServiceId", account.osServiceId).put("loginName", account.name)
                        .put("usedBytes", account.usedBytes()).put("totalBytes", account.totalBytes());
                send(exchange, 200, user);
                return;
            case "resource":
                resource(exchange, account, route, method, query, body, base);
                return;
            case "shares":
                ArrayNode shared = JSON.createArrayNode();
                account.nodes.values().stream().filter(n -> n.share != null).forEach(n -> shared.add(info(account, n, base, false)));
                send(exchange, 200, page(shared, shared.size()));
                return;
            case "search":
                search(exchange, account, route.size() > 1 && "facets".equals(route.get(1)), query, JSON.readTree(body), base);
                return;
            case "connectedShare":
                connectedShare(exchange, account, route.size() > 1 ? route.get(1) : null, method, body);
                return;
            case "download":
                Node file = account.node(route.get(1));
                exchange.getResponseHeaders().set("ETag", file.eTag());
                exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.content);
                }
                return;
            case "share":
                publicShare(exchange, route, method, body, exchange.getRequestHeaders().getFirst("X-Share-Pin"));
                return;
            default:
                throw new HttpError(404, null);
        }
    }

    private void resource(HttpExchange exchange, Account account, List<String> route, String method,
                          Map<String, List<String>> query, byte[] body, String base) throws IOException {
        Node node = account.node(route.get(1));
        String sub = route.size() > 2 ? route.get(2) : "";
        if (sub.equals("children") && method.equals("POST")) {
            if (query.containsKey("move")) {
                ArrayNode moved = JSON.createArrayNode();
                for (JsonNode id : JSON.readTree(body).path("ids")) {
                    Node child = account.node(id.asText());
                    if (child.isSystem() || account.isAncestor(child.id, node.id)) {
                        throw new HttpError(400, "NOT_MOVABLE");
                    }
                    String name = child.name;
                    while (account.childNamed(node.id, name, child.id) != null) {
                        name = "Copy of " + name;
                    }
                    child.name = name;
                    child.parentId = node.id;
                    child.touch();
                    moved.add(info(account, child, base, false));
                }
                send(exchange, 200, page(moved, moved.size()));
            } else if (query.containsKey("copy")) {
                ArrayNode copies = JSON.createArrayNode();
                for (JsonNode id : JSON.readTree(body).path("ids")) {
                    copies.add(info(account, copy(account, account.node(id.asText()), node.id), base, false));
                }
                send(exchange, 200, page(copies, copies.size()));
            } else if (isJson(exchange)) {
                JsonNode request = JSON.readTree(body);
                Node created = create(account, node.id, request.path("name").asText(null), "container".equals(request.path("resourceType").asText()));
                send(exchange, 201, info(account, created, base, false));
            } else {
                if (account.usedBytes() + body.length > account.totalBytes()) {
                    throw new HttpError(507, "QUOTA_EXCEEDED");
                }
                Node created = create(account, node.id, first(query, "name"), false);
                created.content = body;
                created.mimeType = URLDecoderMime.guess(created.name);
                send(exchange, 201, info(account, created, base, false));
            }
        } else if (sub.equals("share")) {
            ownShare(exchange, account, node, method, body);
        } else if (method.equals("GET")) {
            if (!node.container && node.eTag().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, null);
            } else {
                send(exchange, 200, info(account, node, base, query.containsKey("children")));
            }
        } else if (method.equals("PATCH")) {
            JsonNode request = JSON.readTree(body);
            if (request.has("name")) {
                String name = request.get("name").asText();
                if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) {
                    throw new HttpError(400, "NAME_NOT_VALID");
                }
                if (account.childNamed(node.parentId, name, node.id) != null) {
                    throw new HttpError(409, "NAME_CONFLICT");
                }
                node.name = name;
            }
            if (request.has("description")) {
                node.description = request.get("description").asText();
            }
            node.touch();
            send(exchange, 200, info(account, node, base, false));
        } else if (method.equals("DELETE")) {
            if (node.isSystem()) {
                throw new HttpError(403, "SYSTEM_FOLDER");
            }
            account.nodes.values().removeIf(n -> account.isAncestor(node.id, n.id));
            send(exchange, 204, null);
        } else {
            throw new HttpError(405, null);
        }
    }

    private void ownShare(HttpExchange exchange, Account account, Node node, String method, byte[] body) throws IOException {
        switch (method) {
            case "GET":
                if (node.share == null) {
                    throw new HttpError(404, "NOT_SHARED");
                }
                break;
            case "POST":
                if (node.share == null) {
                    // The share id is the share's link path, "@<osServiceId>/<hash>", as the share URL is built from it.
                    String hash = Long.toHexString(Double.doubleToLongBits(Math.random()));
                    node.share = new Share("@" + account.osServiceId + "/" + hash, hash);
                }
                break;
            case "PATCH":
                if (node.share == null) {
                    throw new HttpError(404, "NOT_SHARED");
                }
                JsonNode request = JSON.readTree(body);
                JsonNode update = request.path("update");
                if (update.hasNonNull("pin")) {
                    node.share.pin = update.get("pin").asText();
                }
                if (update.hasNonNull("expirationMillis")) {
                    node.share.expirationMillis = update.get("expirationMillis").asLong();
                }
                if (update.has("permission")) {
                    node.share.writable = update.path("permission").path("writable").asBoolean();
                }
                for (JsonNode removed : request.path("remove")) {
                    if ("pin".equals(removed.asText())) {
                        node.share.pin = null;
                    } else if ("expirationMillis".equals(removed.asText())) {
                        node.share.expirationMillis = null;
                    }
                }
                break;
            case "DELETE":
                node.share = null;
                send(exchange, 204, null);
                return;
            default:
                throw new HttpError(405, null);
        }
        send(exchange, 200, shareElement(node.share, true));
    }

    private void connectedShare(HttpExchange exchange, Account account, String hash, String method, byte[] body) throws IOException {
        if (hash == null) {
            ObjectNode listing = JSON.createObjectNode();
            listing.putArray("connectedShares").addAll(account.connected.values());
            send(exchange, 200, listing);
            return;
        }
        ObjectNode stored = account.connected.get(hash);
        switch (method) {
            case "PUT":
                ObjectNode created = (ObjectNode) JSON.readTree(body);
                created.put("shareHash", hash);
                account.connected.put(hash, created);
                send(exchange, 201, created);
                return;
            case "PATCH":
                if (stored == null) {
                    throw new HttpError(404, "NOT_CONNECTED");
                }
                JsonNode request = JSON.readTree(body);
                JsonNode changes = request.path("connectedShare");
                stored.put("hasPin", changes.path("hasPin").asBoolean(stored.path("hasPin").asBoolean()));
                if (changes.hasNonNull("shareExpirationMillis")) {
                    stored.put("shareExpirationMillis", changes.get("shareExpirationMillis").asLong());
                }
                if (changes.hasNonNull("shareName")) {
                    stored.put("name", changes.get("shareName").asText());
                }
                if (changes.has("sharePermission")) {
                    stored.set("permission", changes.get("sharePermission"));
                }
                for (JsonNode property : request.path("updateProperties")) {
                    stored.putNull(property.asText());
                }
                send(exchange, 200, stored);
                return;
            case "DELETE":
                if (account.connected.remove(hash) == null) {
                    throw new HttpError(404, "NOT_CONNECTED");
                }
                send(exchange, 204, null);
                return;
            default:
                throw new HttpError(405, null);
        }
    }

    /**
     * share/@owner/hash/resource/<id>[/children] and share/@owner/hash/trash; "root" is the shared
     * resource itself.
     */
    private void publicShare(HttpExchange exchange, List<String> route, String method, byte[] body, String pin) throws IOException {
        String owner = route.size() > 1 ? route.get(1).replace("@", "") : "";
        Account account = accounts.values().stream().filter(a -> a.osServiceId.equals(owner)).findFirst()
                .orElseThrow(() -> new HttpError(404, "NOT_FOUND"));
        Node shared = account.nodes.values().stream().filter(n -> n.share != null && n.share.hash.equals(route.get(2))).findFirst()
                .orElseThrow(() -> new HttpError(404, "NOT_FOUND"));
        if (shared.share.expirationMillis != null && shared.share.expirationMillis < System.currentTimeMillis()) {
            throw new HttpError(410, "EXPIRED");
        }
        if (shared.share.pin != null && pin == null) {
            throw new HttpError(401, "PIN_MISSING");
        }
        if (shared.share.pin != null && !shared.share.pin.equals(pin)) {
            throw new HttpError(403, "PIN_WRONG");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + prefix + account.name + "/";
        boolean write = !method.equals("GET");
        if (write && !shared.share.writable) {
            throw new HttpError(403, "READ_ONLY");
        }
        if (route.size() > 3 && route.get(3).equals("trash")) {
            for (JsonNode id : JSON.readTree(body).path("ids")) {
                Node node = account.node(id.asText());
                if (node == shared || !account.isAncestor(shared.id, node.id)) {
                    throw new HttpError(404, "NOT_FOUND");
                }
                node.parentId = TRASH;
            }
            send(exchange, 204, null);
            return;
        }
        String id = route.size() > 4 ? route.get(4) : ROOT;
        Node node = ROOT.equals(id) ? shared : account.node(id);
        if (!account.isAncestor(shared.id, node.id)) {
            throw new HttpError(404, "NOT_FOUND");
        }
        if (route.size() > 5 && method.equals("POST") && !isJson(exchange)) {
            node = create(account, node.id, first(query(exchange.getRequestURI().getRawQuery()), "name"), false);
            node.content = body;
            node.mimeType = URLDecoderMime.guess(node.name);
        } else if (route.size() > 5 && method.equals("POST")) {
            node = create(account, node.id, JSON.readTree(body).path("name").asText(null), true);
        } else if (method.equals("PATCH")) {
            String name = JSON.readTree(body).path("name").asText();
            if (account.childNamed(node.parentId, name, node.id) != null) {
                throw new HttpError(409, "NAME_CONFLICT");
            }
            node.name = name;
            node.touch();
        }
        ObjectNode info = info(account, node, base, !write);
        info.putObject("share").putArray("share").add(shareElement(shared.share, false));
        send(exchange, 200, info);
    }

    private void search(HttpExchange exchange, Account account, boolean facets, Map<String, List<String>> query, JsonNode body, String base) throws IOException {
        JsonNode condition = facets ? body.path("query") : body;
        List<Node> hits = new ArrayList<>();
        for (Node node : account.nodes.values()) {
            if (!node.isSystem() && matches(account, node, condition)) {
                hits.add(node);
            }
        }
        if (facets) {
            ObjectNode answer = JSON.createObjectNode();
            body.path("facets").fields().forEachRemaining(namespace -> namespace.getValue().fieldNames().forEachRemaining(property -> {
                Map<String, Integer> counts = new TreeMap<>(Comparator.reverseOrder());
                for (Node node : hits) {
                    String value = node.property(namespace.getKey(), property);
                    if (value != null) {
                        counts.merge(value, 1, Integer::sum);
                    }
                }
                ObjectNode values = answer.with(namespace.getKey()).putObject(property);
                counts.forEach((value, count) -> values.putObject(value).put("count", count));
            }));
            send(exchange, 200, answer);
            return;
        }
        String sort = first(query, "sort");
        if (sort != null) {
            Comparator<Node> order = null;
            for (String key : sort.split(",")) {
                boolean descending = key.endsWith("-d");
                String[] parts = (descending ? key.substring(0, key.length() - 2) : key).split("\\.(?=[^.]*$)");
                String namespace = parts.length == 2 ? parts[0] : "ui:fs";
                String property = parts[parts.length - 1];
                Comparator<Node> next = Comparator.comparing(n -> sortKey(n.property(namespace, property)));
                next = descending ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            hits.sort(order);
        }
        int offset = first(query, "offset") == null ? 0 : Integer.parseInt(first(query, "offset"));
        int length = first(query, "length") == null ? hits.size() : Integer.parseInt(first(query, "length"));
        ArrayNode results = JSON.createArrayNode();
        hits.stream().skip(offset).limit(length).forEach(n -> results.add(info(account, n, base, false)));
        send(exchange, 200, page(results, hits.size()));
    }

    private static String sortKey(String value) {
        if (value == null) {
            return "";
        }
        try {
            return String.format(Locale.ROOT, "%020d", Long.parseLong(value));
        } catch (NumberFormatException e) {
            return value.toLowerCase(Locale.ROOT);
        }
    }

    private boolean matches(Account account, Node node, JsonNode q) {
        if (q.has("and")) {
            for (JsonNode part : q.get("and")) {
                if (!matches(account, node, part)) {
                    return false;
                }
            }
            return true;
        } else if (q.has("not")) {
            return !matches(account, node, q.get("not"));
        } else if (q.has("exact")) {
            JsonNode e = q.get("exact");
            return e.path("value").asText().equals(node.property(e.path("ns").asText(), e.path("prop").asText()));
        } else if (q.has("match")) {
            JsonNode m = q.get("match");
            String value = node.property(m.path("ns").asText(), m.path("prop").asText());
            return value != null && value.toLowerCase(Locale.ROOT).contains(m.path("value").asText().toLowerCase(Locale.ROOT));
        } else if (q.has("ancestor")) {
            // A reference relative to the request ("../trash", "resource/x") names the same folder.
            String folder = q.get("ancestor").path("path").asText().replaceAll("^(\\.\\./|\\./)+", "").replaceFirst("^resource/", "");
            return (q.get("ancestor").path("includeSelf").asBoolean() || !folder.equals(node.id)) && account.isAncestor(folder, node.id);
        } else if (q.has("range")) {
            JsonNode r = q.get("range");
            String value = node.property(r.path("ns").asText(), r.path("prop").asText());
            if (value == null) {
                return false;
            }
            return (!r.has("from") || compare(value, r.get("from").asText()) >= 0) && (!r.has("to") || compare(value, r.get("to").asText()) <= 0);
        }
        return true;
    }

    private static int compare(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private ObjectNode info(Account account, Node node, String base, boolean children) {
        ObjectNode json = JSON.createObjectNode().put("id", node.id).put("parentId", node.parentId);
        ObjectNode info = json.putObject("info").put("name", node.name).put("resourceType", node.container ? "container" : "file")
                .put("isContainer", node.container).put("eTag", node.eTag()).put("size", node.content.length)
                .put("creationMillis", node.created).put("modificationMillis", node.modified)
                .put("serverCreationMillis", node.serverCreated).put("mimeType", node.mimeType).put("description", node.description);
        if (node.container) {
            List<Node> kids = account.children(node.id);
            info.put("childCount", kids.size());
            if (children) {
                ArrayNode list = info.putArray("children");
                kids.forEach(k -> list.add(info(account, k, base, false)));
            }
        } else {
            json.putObject("meta").put("downloadURI", base + "download/" + node.id)
                    .put("thumbnailURI", node.mimeType != null && node.mimeType.startsWith("image/") ? base + "download/" + node.id : null);
        }
        if (node.share != null) {
            json.putObject("share").putArray("share").add(shareElement(node.share, false));
        }
        return json;
    }

    private ObjectNode shareElement(Share share, boolean withPin) {
        ObjectNode json = JSON.createObjectNode().put("shareId", share.id).put("shareHash", share.hash).put("hasPin", share.pin != null);
        if (withPin) {
            json.put("pin", share.pin);
        }
        // -1: the share never expires
        json.put("expirationMillis", share.expirationMillis != null ? share.expirationMillis : -1L);
        json.putObject("resourcePermission").put("readable", true).put("writable", share.writable).put("deletable", share.writable);
        return json;
    }

    private static ObjectNode page(ArrayNode results, int hitCount) {
        ObjectNode page = JSON.createObjectNode().put("hitCount", hitCount);
        page.set("results", results);
        return page;
    }

    private static boolean isJson(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.startsWith("application/json");
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final String code;

        HttpError(int status, String code) {
            super(status + " " + code);
            this.status = status;
            this.code = code;
        }
    }

    private static final class URLDecoderMime {
        static String guess(String name) {
            String type = java.net.URLConnection.guessContentTypeFromName(name);
            return type != null ? type : "application/octet-stream";
        }
    }

    private static final class Share {
        final String id;
        final String hash;
        String pin;
        Long expirationMillis;
        boolean writable;

        Share(String id, String hash) {
            this.id = id;
            this.hash = hash;
        }
    }

    private static final class Node {
        final String id;
        String parentId;
        String name;
        final boolean container;
        String mimeType;
        String description;
        byte[] content = new byte[0];
        long created = System.currentTimeMillis();
        long modified = created;
        // Strictly increasing, so "latest created" is well defined among resources made together.
        final long serverCreated = CLOCK.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        int width;
        int version = 1;
        Share share;

        Node(String id, String parentId, String name, boolean container) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.container = container;
        }

        boolean isSystem() {
            return ROOT.equals(id) || TRASH.equals(id);
        }

        void touch() {
            version++;
            modified = System.currentTimeMillis();
        }

        String eTag() {
            return id + "-" + version;
        }

        String property(String namespace, String property) {
            boolean visual = mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
            switch (namespace + "." + property) {
                case "ui:fs.name":
                    return name;
                case "ui:fs.creationMillis":
                    return String.valueOf(serverCreated);
                case "ui:fs.modificationMillis":
                    return String.valueOf(modified);
                case "ui:fs.size":
                    return String.valueOf(content.length);
                case "ui:media.visual":
                    return String.valueOf(visual);
                case "ui:meta:document.width":
                    return visual ? String.valueOf(width) : null;
                case "ui:meta:user.created":
                    return String.valueOf(created);
                case "ui:meta:user.createdate":
                    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    day.setTimeZone(TimeZone.getTimeZone("GMT"));
                    return visual ? day.format(new Date(created)) : null;
                default:
                    return null;
            }
        }
    }

    private static final class Account {
        final String name;
        final String osServiceId;
        final Map<String, Node> nodes = new LinkedHashMap<>();
        long bonusBytes;
        long baseBytes = 2L << 30;

        long totalBytes() {
            return baseBytes + bonusBytes;
        }
        final Map<String, ObjectNode> connected = new LinkedHashMap<>();

        Account(String name) {
            this.name = name;
            this.osServiceId = "os" + Integer.toHexString(name.hashCode());
            nodes.put(ROOT, new Node(ROOT, "", "", true));
            nodes.put(TRASH, new Node(TRASH, "", "Trash", true));
        }

        Node node(String id) {
            Node node = nodes.get(id);
            if (node == null) {
                throw new HttpError(404, "NOT_FOUND");
            }
            return node;
        }

        List<Node> children(String parentId) {
            List<Node> children = new ArrayList<>();
            nodes.values().stream().filter(n -> parentId.equals(n.parentId)).forEach(children::add);
            return children;
        }

        Node childNamed(String parentId, String name, String exceptId) {
            return nodes.values().stream().filter(n -> parentId.equals(n.parentId) && n.name.equalsIgnoreCase(name) && !n.id.equals(exceptId))
                    .findFirst().orElse(null);
        }

        /**
         * Whether folder is the node itself or above it.
         */
        boolean isAncestor(String folder, String id) {
            for (Node node = nodes.get(id); node != null; node = nodes.get(node.parentId)) {
                if (node.id.equals(folder)) {
                    return true;
                }
            }
            return false;
        }

        long usedBytes() {
            return nodes.values().stream().mapToLong(n -> n.content.length).sum();
        }
    }
}

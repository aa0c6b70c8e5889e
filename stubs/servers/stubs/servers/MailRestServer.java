// Stands in for the mail REST server and its news push registration and news services: each
// user's folders, mails (headers, bodies, previews, attachments), quota, identities, news push
// registrations and news subscription, read and changed by the app's calls.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Below /mail/ (at-hint "mail"): GET|POST folders, PUT|DELETE folders/[id] (PUT renames), PUT folders/[id]/sync,
 * POST mails/search, GET quota, GET|PUT identities, GET mails/[uid]/body|preview|attachments/[n],
 * GET mails/[uid]/attachments/[n]/thumbnail?width=&height= (images only), POST mails/drafts (MIME text
 * into the DRAFTS folder, 413 above the largest mail size), POST mails/[uid]/attachments/[n]/cloudupload (the
 * attachment into the user's RestFS root).
 * Below /push/news/ (at-hint "push"): POST registrations, DELETE registrations/[urn].
 * Below /news/ (at-hint "news"): GET|PUT subscription. Every call needs a bearer token of the
 * sign-in stand-in; its user names the mailbox.
 */
public final class MailRestServer {

    private final SignInServer signIn;
    private final RestFsServer restFs;
    private final Map<String, Mailbox> mailboxes = new ConcurrentHashMap<>();

    public MailRestServer(SignInServer signIn, RestFsServer restFs) {
        this.signIn = signIn;
        this.restFs = restFs;
    }

    public Mailbox mailbox(String user) {
        return mailboxes.computeIfAbsent(user, u -> new Mailbox());
    }

    public HttpHandler mail() {
        return authorized("mail", this::mail);
    }

    public HttpHandler newsPush() {
        return authorized("push", (exchange, box, path) -> {
            if (exchange.getRequestMethod().equals("POST") && path.equals("registrations")) {
                JsonNode body = Exchanges.body(exchange);
                if (body == null || !body.hasNonNull("urn") || !body.hasNonNull("applicationId")) {
                    Exchanges.status(exchange, 400, "applicationId and urn expected");
                    return;
                }
                box.newsPushRegistrations.put(body.get("urn").asText(), body.get("applicationId").asText());
                Exchanges.status(exchange, 201, "registered");
            } else if (exchange.getRequestMethod().equals("DELETE") && path.startsWith("registrations/")) {
                String urn = URLDecoder.decode(path.substring("registrations/".length()), StandardCharsets.UTF_8);
                boolean known = Exchanges.query(exchange, "applicationId") != null
                        && Exchanges.query(exchange, "applicationId").equals(box.newsPushRegistrations.get(urn));
                if (known) {
                    box.newsPushRegistrations.remove(urn);
                }
                Exchanges.status(exchange, known ? 200 : 404, urn);
            } else {
                Exchanges.status(exchange, 404, path);
            }
        });
    }

    public HttpHandler news() {
        return authorized("news", (exchange, box, path) -> {
            if (!path.equals("subscription")) {
                Exchanges.status(exchange, 404, path);
            } else if (exchange.getRequestMethod().equals("PUT")) {
                JsonNode body = Exchanges.body(exchange);
                box.newsEnabled = body != null && body.path("enabled").asBoolean();
                Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("enabled", box.newsEnabled));
            } else {
                Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("enabled", box.newsEnabled));
            }
        });
    }

    /**
     * Below /push/mail/ (at-hint "push"): POST pushers {urn} registers an installation's mail push,
     * DELETE pushers/[urn] removes it (404 when unknown).
     */
    public HttpHandler mailPush() {
        return authorized("push", (exchange, box, path) -> {
            if (exchange.getRequestMethod().equals("POST") && path.equals("pushers")) {
                JsonNode body = Exchanges.body(exchange);
                if (body == null || !body.hasNonNull("urn")) {
                    Exchanges.status(exchange, 400, "urn expected");
                    return;
                }
                box.mailPushers.add(body.get("urn").asText());
                Exchanges.status(exchange, 201, "registered");
            } else if (exchange.getRequestMethod().equals("DELETE") && path.startsWith("pushers/")) {
                String urn = URLDecoder.decode(path.substring("pushers/".length()), StandardCharsets.UTF_8);
                Exchanges.status(exchange, box.mailPushers.remove(urn) ? 200 : 404, urn);
            } else {
                Exchanges.status(exchange, 404, path);
            }
        });
    }

    private void mail(HttpExchange exchange, Mailbox box, String path) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        if (path.equals("folders") && method.equals("GET")) {
            ArrayNode folders = Exchanges.JSON.createArrayNode();
            box.folders.values().forEach(folder -> folders.add(folder.json()));
            Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().set("folders", folders));
        } else if (path.equals("folders") && method.equals("POST")) {
            JsonNode body = Exchanges.body(exchange);
            if (body == null || body.path("name").asText().isEmpty()) {
                Exchanges.status(exchange, 400, "name expected");
            } else {
                long id = box.folders.keySet().stream().max(Long::compare).orElse(0L) + 1;
                Exchanges.json(exchange, 201, box.addFolder(id, body.get("name").asText(), "OTHER").json());
            }
        } else if (parts.length == 2 && parts[0].equals("folders") && method.equals("PUT")) {
            Folder folder = box.folders.get(Long.parseLong(parts[1]));
            JsonNode body = Exchanges.body(exchange);
            if (folder == null || body == null || body.path("name").asText().isEmpty()) {
                Exchanges.status(exchange, folder == null ? 404 : 400, parts[1]);
            } else {
                folder.name = body.get("name").asText();
                Exchanges.json(exchange, 200, folder.json());
            }
        } else if (parts.length == 2 && parts[0].equals("folders") && method.equals("DELETE")) {
            Folder folder = box.folders.remove(Long.parseLong(parts[1]));
            if (folder != null) {
                box.mails.removeIf(mail -> mail.folderId == folder.id);
            }
            Exchanges.status(exchange, folder != null ? 200 : 404, parts[1]);
        } else if (parts.length == 3 && parts[0].equals("folders") && parts[2].equals("sync") && method.equals("PUT")) {
            Folder folder = box.folders.get(Long.parseLong(parts[1]));
            JsonNode body = Exchanges.body(exchange);
            if (folder == null || body == null) {
                Exchanges.status(exchange, folder == null ? 404 : 400, parts[1]);
            } else {
                folder.synced = body.path("synced").asBoolean();
                Exchanges.json(exchange, 200, folder.json());
            }
        } else if (path.equals("mails/drafts") && method.equals("POST")) {
            Folder drafts = box.folders.values().stream().filter(folder -> folder.type.equals("DRAFTS")).findFirst().orElse(null);
            String mime = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (drafts == null) {
                Exchanges.status(exchange, 404, "no drafts folder");
            } else if (mime.length() > box.maxMailSizeBytes) {
                Exchanges.status(exchange, 413, "draft larger than " + box.maxMailSizeBytes);
            } else {
                Mail draft = box.addRawMail(drafts.id, "draft-" + java.util.UUID.randomUUID(), mime, System.currentTimeMillis());
                Exchanges.json(exchange, 201, Exchanges.JSON.createObjectNode().put("mailURI", draft.uid));
            }
        } else if (path.equals("mails/search") && method.equals("POST")) {
            search(exchange, box);
        } else if (path.equals("quota")) {
            long used = box.mails.stream().mapToLong(mail -> mail.body.length()).sum();
            Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("usedBytes", used)
                    .put("maxBytes", box.quotaBytes).put("freeSpace", box.quotaBytes - used)
                    .put("maxMailSizeBytes", box.maxMailSizeBytes));
        } else if (path.equals("identities") && method.equals("GET")) {
            Exchanges.json(exchange, 200, box.identities);
        } else if (path.equals("identities") && method.equals("PUT")) {
            JsonNode body = Exchanges.body(exchange);
            if (body == null || !body.isArray()) {
                Exchanges.status(exchange, 400, "identities are a JSON array");
            } else {
                box.identities = (ArrayNode) body;
                Exchanges.json(exchange, 200, box.identities);
            }
        } else if (parts.length == 5 && parts[0].equals("mails") && parts[4].equals("cloudupload") && method.equals("POST")
                && box.mail(parts[1]) != null && Integer.parseInt(parts[3]) < box.mail(parts[1]).attachments.size()) {
            // The attachment stored in the root of the same user's cloud storage, answered with that file's address
            String user = signIn.userOf(exchange.getRequestHeaders().getFirst("Authorization"), "mail");
            Attachment attachment = box.mail(parts[1]).attachments.get(Integer.parseInt(parts[3]));
            try {
                String id = restFs.addFile(user, RestFsServer.ROOT, attachment.name, attachment.contentType, attachment.content,
                        System.currentTimeMillis(), 0);
                Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("url",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + restFs.prefix + user + "/download/" + id));
            } catch (RuntimeException e) {
                // RestFS refuses a name that is already in the root
                Exchanges.status(exchange, 409, e.getMessage());
            }
        } else if (parts.length >= 3 && parts[0].equals("mails") && method.equals("GET")) {
            Mail mail = box.mail(parts[1]);
            if (mail == null) {
                Exchanges.status(exchange, 404, parts[1]);
            } else if (parts[2].equals("body")) {
                send(exchange, "message/rfc822", mail.body.getBytes(StandardCharsets.UTF_8));
            } else if (parts[2].equals("preview")) {
                String text = mail.body.substring(mail.body.indexOf("\r\n\r\n") + 4);
                send(exchange, "text/plain", text.substring(0, Math.min(100, text.length())).getBytes(StandardCharsets.UTF_8));
            } else if (parts[2].equals("attachments") && parts.length == 4 && Integer.parseInt(parts[3]) < mail.attachments.size()) {
                send(exchange, "application/octet-stream", mail.attachments.get(Integer.parseInt(parts[3])).content);
            } else if (parts[2].equals("attachments") && parts.length == 5 && parts[4].equals("thumbnail")
                    && Integer.parseInt(parts[3]) < mail.attachments.size()
                    && mail.attachments.get(Integer.parseInt(parts[3])).contentType.startsWith("image/")
                    && Exchanges.query(exchange, "width") != null && Exchanges.query(exchange, "height") != null) {
                // the image itself stands in for its preview in the asked size
                Attachment image = mail.attachments.get(Integer.parseInt(parts[3]));
                box.thumbnailRequests.add(image.name + " " + Exchanges.query(exchange, "width") + "x" + Exchanges.query(exchange, "height"));
                send(exchange, image.contentType, image.content);
            } else {
                Exchanges.status(exchange, 404, path);
            }
        } else {
            Exchanges.status(exchange, 404, method + " " + path);
        }
    }

    private void search(HttpExchange exchange, Mailbox box) throws IOException {
        JsonNode body = Exchanges.body(exchange);
        if (body == null || !body.path("conditions").isArray()) {
            Exchanges.status(exchange, 400, "conditions expected");
            return;
        }
        Predicate<Mail> filter = mail -> true;
        for (JsonNode condition : body.get("conditions")) {
            Predicate<Mail> test = condition(condition.asText());
            if (test == null) {
                Exchanges.status(exchange, 400, "unknown condition " + condition.asText());
                return;
            }
            filter = filter.and(test);
        }
        Set<String> excluded = new java.util.HashSet<>();
        body.path("excludedFolders").forEach(type -> excluded.add(type.asText()));
        Comparator<Mail> order = Comparator.comparingLong(mail -> mail.internalDate);
        if (body.path("orderBy").asText("INTERNALDATE desc").toLowerCase(Locale.ROOT).endsWith("desc")) {
            order = order.reversed();
        }
        List<Mail> found = box.mails.stream().filter(filter)
                .filter(mail -> !excluded.contains(box.folders.get(mail.folderId).type)).sorted(order)
                .collect(Collectors.toList());
        int offset = body.path("offset").asInt(0);
        int pageSize = body.path("pageSize").asInt(50);
        ArrayNode mails = Exchanges.JSON.createArrayNode();
        found.stream().skip(offset).limit(pageSize).forEach(mail -> mails.add(mail.header(body.path("withAttributes").asBoolean())));
        ObjectNode answer = Exchanges.JSON.createObjectNode().put("total", found.size());
        answer.set("mails", mails);
        Exchanges.json(exchange, 200, answer);
    }

    /**
     * The search conditions of the REST API, each "name:value"; null for an unknown one.
     */
    private static Predicate<Mail> condition(String condition) {
        int colon = condition.indexOf(':');
        String name = colon < 0 ? condition : condition.substring(0, colon);
        String value = colon < 0 ? "" : condition.substring(colon + 1);
        List<String> values = Arrays.stream(value.split(",")).map(String::trim).filter(v -> !v.isEmpty())
                .map(v -> v.replaceFirst("^\\.\\./\\.\\./Mail/", "")).collect(Collectors.toList());
        switch (name) {
            case "mail.id.in":
                return mail -> values.contains(mail.uid);
            case "mail.folder":
                return mail -> values.contains(String.valueOf(mail.folderId));
            case "mail.header":
                int split = value.indexOf(':');
                List<String> fields = Arrays.asList(value.substring(0, Math.max(split, 0)).split(","));
                String query = value.substring(split + 1).toLowerCase(Locale.ROOT);
                return mail -> fields.stream().anyMatch(field -> mail.header(field).toLowerCase(Locale.ROOT).contains(query));
            case "mail.attribute.tag":
                return mail -> values.stream().anyMatch(mail.tags::contains);
            case "mail.attribute.without-tag":
                return mail -> values.stream().noneMatch(mail.tags::contains);
            case "mail.attribute.isFlagged":
                return mail -> mail.flagged == Boolean.parseBoolean(value);
            case "mail.internaldate.after":
                return mail -> mail.internalDate > Long.parseLong(value);
            case "mail.internaldate.before":
                return mail -> mail.internalDate < Long.parseLong(value);
            case "mail.revision.min":
                return mail -> mail.revision >= Long.parseLong(value);
            default:
                return null;
        }
    }

    private interface Route {
        void handle(HttpExchange exchange, Mailbox box, String path) throws IOException;
    }

    private HttpHandler authorized(String scope, Route route) {
        return exchange -> {
            String user = signIn.userOf(exchange.getRequestHeaders().getFirst("Authorization"), scope);
            if (user == null) {
                Exchanges.status(exchange, 401, "no valid access token for " + scope);
                return;
            }
            try {
                route.handle(exchange, mailbox(user), Exchanges.subPath(exchange));
            } catch (NumberFormatException e) {
                Exchanges.status(exchange, 400, e.getMessage());
            }
        };
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One user's mail data. */
    public static final class Mailbox {
        public final Map<Long, Folder> folders = new TreeMap<>();
        public final List<Mail> mails = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final Map<String, String> newsPushRegistrations = new ConcurrentHashMap<>();
        public final List<String> thumbnailRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
        public volatile boolean newsEnabled;
        public volatile long quotaBytes = 1_000_000;
        public volatile long maxMailSizeBytes = 100_000;
        public volatile ArrayNode identities = Exchanges.JSON.createArrayNode();
        private long revision;
        /** the installations' mail push registrations (urns) */
        public final Set<String> mailPushers = ConcurrentHashMap.newKeySet();

        /** type: INBOX, DRAFTS, SENT, SPAM, TRASH, OUTBOX or CUSTOM */
        public synchronized Folder addFolder(long id, String name, String type) {
            Folder folder = new Folder(id, name, type);
            folders.put(id, folder);
            return folder;
        }

        public synchronized Mail addMail(long folderId, String uid, String from, String subject, long internalDate, String text) {
            Mail mail = new Mail(folderId, uid, from, subject, internalDate, text, ++revision);
            mails.add(mail);
            return mail;
        }

        /**
         * A mail as its MIME text gives it (From and Subject header, text after the blank line).
         */
        public synchronized Mail addRawMail(long folderId, String uid, String mime, long internalDate) {
            int split = mime.indexOf("\r\n\r\n");
            String head = split < 0 ? mime : mime.substring(0, split);
            Mail mail = new Mail(folderId, uid, header(head, "From"), header(head, "Subject"), internalDate,
                    split < 0 ? "" : mime.substring(split + 4), ++revision);
            mails.add(mail);
            return mail;
        }

        private static String header(String head, String name) {
            for (String line : head.split("\r\n")) {
                if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                    return line.substring(name.length() + 1).trim();
                }
            }
            return "";
        }

        public Mail mail(String uid) {
            return mails.stream().filter(mail -> mail.uid.equals(uid)).findFirst().orElse(null);
        }
    }

    public static final class Folder {
        public final long id;
        public volatile String name;
        public final String type;
        public volatile boolean synced = true;

        Folder(long id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        JsonNode json() {
            return Exchanges.JSON.createObjectNode().put("id", id).put("name", name).put("type", type).put("synced", synced);
        }
    }

    public static final class Mail {
        public final long folderId;
        public final String uid;
        public final String from;
        public final String subject;
        public final long internalDate;
        public String body;
        public final long revision;
        public final List<String> tags = new ArrayList<>();
        public final List<Attachment> attachments = new ArrayList<>();
        public boolean flagged;
        public boolean seen;

        Mail(long folderId, String uid, String from, String subject, long internalDate, String text, long revision) {
            this.folderId = folderId;
            this.uid = uid;
            this.from = from;
            this.subject = subject;
            this.internalDate = internalDate;
            this.revision = revision;
            this.body = "From: " + from + "\r\nSubject: " + subject + "\r\nContent-Type: text/plain\r\n\r\n" + text;
        }

        public Mail tag(String... tags) {
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        /** An extra header line of the mail's MIME text, such as List-Unsubscribe. */
        public Mail withHeader(String name, String value) {
            body = name + ": " + value + "\r\n" + body;
            return this;
        }

        public Mail attach(String name, String contentType, byte[] content) {
            attachments.add(new Attachment(name, contentType, content));
            return this;
        }

        String header(String field) {
            return field.equals("from") ? from : field.equals("subject") ? subject : "";
        }

        JsonNode header(boolean withAttributes) {
            ObjectNode header = Exchanges.JSON.createObjectNode();
            ObjectNode attribute = header.putObject("attribute").put("folderIdentifier", String.valueOf(folderId))
                    .put("seen", seen).put("flagged", flagged);
            if (withAttributes) {
                tags.forEach(attribute.putArray("tags")::add);
            }
            header.put("mailURI", uid).put("mailBodyURI", uid + "/body").put("subject", subject).put("from", from)
                    .put("internalDate", internalDate).put("size", body.length()).put("revision", revision);
            ArrayNode list = header.putObject("attachments").putArray("attachment");
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                list.addObject().put("attachmentURI", uid + "/attachments/" + i)
                        .put("temporaryURIfactoryURI", uid + "/attachments/" + i + "/temporary")
                        .put("name", attachment.name).put("contentType", attachment.contentType)
                        .put("size", attachment.content.length);
            }
            return header;
        }
    }

    public static final class Attachment {
        public final String name;
        public final String contentType;
        public final byte[] content;

        Attachment(String name, String contentType, byte[] content) {
            this.name = name;
            this.contentType = contentType;
            this.content = content;
        }
    }
}

// Stands in for the PAC service directory ("mobile context"): it hands each account the JSON
// document with the base URIs, at-hints and feature flags of the services the app talks to.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /pac/[account] answers the account's document, or the default one whose service URIs point
 * at the other stand-ins; PUT /pac/[account] stores a document for the account, DELETE drops it.
 */
public final class PacServer implements HttpHandler {

    private final String base;

    private final Map<String, JsonNode> documents = new ConcurrentHashMap<>();

    /**
     * @param base the shared server's root, e.g. http://127.0.0.1:8811/
     */
    public PacServer(String base) {
        this.base = base.endsWith("/") ? base : base + "/";
    }

    /**
     * The account's own document, as a PUT would store it.
     */
    public void store(String account, JsonNode document) {
        documents.put(account, document);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String account = Exchanges.subPath(exchange);
        switch (exchange.getRequestMethod()) {
            case "GET":
                Exchanges.json(exchange, 200, documents.getOrDefault(account, defaultDocument(account)));
                break;
            case "PUT":
                JsonNode document = Exchanges.body(exchange);
                if (document == null || !document.isObject()) {
                    Exchanges.status(exchange, 400, "a PAC document is a JSON object");
                } else {
                    documents.put(account, document);
                    Exchanges.json(exchange, 200, document);
                }
                break;
            case "DELETE":
                Exchanges.status(exchange, documents.remove(account) != null ? 200 : 404, account);
                break;
            default:
                Exchanges.status(exchange, 405, exchange.getRequestMethod());
        }
    }

    /**
     * Every section the app reads, each service on its own path of the shared server; RestFS, the
     * Coms address book (contactInfo) and the DAV server keep the account's own data, so their URIs
     * name the account.
     */
    public ObjectNode defaultDocument(String account) {
        ObjectNode pac = Exchanges.JSON.createObjectNode();
        pac.put("paymail", false).put("showAdvertising", "true");
        section(pac, "mailInfo", "baseUri", "mail/", "atHint", "mail", "mailSubmissionUri", "mail/submission");
        section(pac, "mailAccountInfo", "baseUri", "accountinfo/", "atHint", "accountinfo");
        section(pac, "MailPush", "baseURI", "push/mail/", "atHint", "push");
        section(pac, "NewsPush", "baseURI", "push/news/", "atHint", "push");
        section(pac, "News", "baseUri", "news/", "atHint", "news");
        section(pac, "MobStat", "serviceUri", "mobstat/", "atHint", "mobstat");
        section(pac, "RestFS", "serviceUri", "restfs/" + account + "/", "serviceTarget", "smartdrive", "atHint", "restfs");
        section(pac, "EmigService", "emigTrustClassificationURI", "emig/classification", "domainsTopTrustedURI", "emig/toptrusted");
        section(pac, "TrustedDialog", "siegelLogo", "emig/seal.png", "brandLogo", "emig/brand.png");
        section(pac, "PGP", "serviceURI", "pgp/", "atHint", "pgp", "pgpAccountId", "pgp-account");
        section(pac, "PGPDirectory", "baseUri", "pgpdirectory/", "atHint", "pgp");
        section(pac, "Interception", "baseUri", "interception/", "atHint", "interception");
        section(pac, "MobSI", "baseURI", "mobsi/", "atHint", "mobsi");
        section(pac, "contactInfo", "addressbookURI", "coms/" + account + "/");
        section(pac, "DAV", "baseUri", "dav/" + account + "/", "atHint", DavGateway.SCOPE);
        section(pac, "PermissionCenter", "baseUri", "permissions/", "atHint", "permissions");
        section(pac, "TrackAndTraceV2", "baseUri", "trackandtrace/", "atHint", "trackandtrace").put("isActive", "true");
        pac.putObject("Orders").put("isActive", "true");
        pac.putObject("Newsletter").put("isActive", "true");
        pac.putObject("Energy").put("isActive", "false");
        section(pac, "UpdateConfigForAllInOneApp", "baseUri", "upgrade/", "atHint", "upgrade");
        section(pac, "Magazine", "baseUri", "magazine/", "atHint", "magazine");
        section(pac, "Sharing", "sharingUri", "<osServiceId>/<token>");
        section(pac, "PermissionPlayoutPlatform", "landingUri", "permissionplayout/", "atHint", "permissions");
        section(pac, "APM", "baseUri", "appmon/", "atHint", "appmon");
        pac.putObject("Conversation").put("isActive", "true").put("testgroup", "A");
        pac.putObject("SocialMedia").put("isActive", "true").put("testgroup", "A");
        section(pac, "PostAnnouncement", "baseUri", "postavise/", "atHint", "postavise", "webAppUri", "postavise/web");
        return pac;
    }

    /**
     * Keys ending in Uri/URI/Logo take a path below the shared server, the others a plain value.
     */
    private ObjectNode section(ObjectNode pac, String name, String... keysAndValues) {
        ObjectNode section = pac.putObject(name);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = keysAndValues[i];
            boolean address = key.matches(".*(Uri|URI|Logo)$");
            section.put(key, address ? base + keysAndValues[i + 1] : keysAndValues[i + 1]);
        }
        return section;
    }
}

// Starts the stand-ins of the app's back ends on one JDK HTTP server at 127.0.0.1:8811, each under
// its own path prefix: /pac/ (PAC service directory), /cocos/ (COCOS config), /appmon/ (AppMon),
// /oauth2/ (access tokens), /postavise/ (Post-Avise status), /permissions/ (permission center),
// /mail/ (mail REST: drafts), /trackandtrace/ (Track & Trace V2).
package stubs.servers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInServers {

    public static final int PORT = 8811;

    public final PacServer pac;

    public final CocosServer cocos = new CocosServer();

    public final AppMonServer appMon = new AppMonServer();

    public final OAuth2Server oauth2 = new OAuth2Server();

    public final PostAviseServer postAvise = new PostAviseServer(oauth2);

    public final PermissionServer permissions = new PermissionServer(oauth2);

    public final MailDraftsServer mail;

    public final TrackAndTraceServer trackAndTrace = new TrackAndTraceServer(oauth2);

    private final HttpServer server;

    private StandInServers(HttpServer server) {
        this.server = server;
        this.pac = new PacServer(baseUrl());
        this.mail = new MailDraftsServer(oauth2, baseUrl());
        server.createContext("/pac/", pac);
        server.createContext("/cocos/", cocos);
        server.createContext("/appmon/", appMon);
        server.createContext("/oauth2/", oauth2);
        server.createContext("/postavise/", postAvise);
        server.createContext("/permissions/", permissions);
        server.createContext("/mail/", mail);
        server.createContext("/trackandtrace/", trackAndTrace);
    }

    /**
     * Starts all stand-ins on 127.0.0.1 at the given port; 0 picks a free one (tests).
     */
    public static StandInServers start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServers standIns = new StandInServers(server);
        server.start();
        return standIns;
    }

    /**
     * The root of the shared server, e.g. http://127.0.0.1:8811/
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the stand-ins at 127.0.0.1:8811 with the app's configuration published on COCOS, and
     * keeps them running.
     */
    public static void main(String[] args) throws IOException {
        StandInServers standIns = start(PORT);
        ObjectNode config = Exchanges.JSON.createObjectNode();
        config.putObject("features").put("newCompose", true).put("attachmentPreview", true)
                .put("postAvise", true).put("newDraftSync", true);
        config.putObject("permissionPlayOut").put("enabled", true).put("check_interval", 86_400_000L)
                .put("close_action_timer", 0);
        config.putObject("smartInbox").put("tntSmartView", true).put("tntMyOrders", true).put("newsletterCategory", true)
                .put("generalCategory", true).put("conversationsCategory", true).put("socialMediaCategory", true)
                .put("wizard", true).put("wizardDrawerEntry", true).put("setup", true);
        config.putObject("advertisement").put("googleInboxAd", true).put("inboxAdTimeout", 3000);
        standIns.cocos.publish("app", "mail-config", config, false);
        System.out.println("Stand-in servers listening at " + standIns.baseUrl());
    }
}

// Starts the stand-ins of the app's back ends on one JDK HTTP server at 127.0.0.1:8811, each under
// its own path prefix: /pac/ (PAC service directory), /cocos/ (COCOS config), /appmon/ (AppMon),
// /restfs/ (RestFS cloud storage), /oauth2/ (sign-in), /mail/, /push/news/, /push/mail/ and /news/
// (mail REST with news and mail push and news), /dav/ (the OAuth2 gateway in front of radicale,
// the CalDAV/CardDAV server), /postavise/ (Post-Avise status), /permissions/ (permission center), /mail/drafts
// (mail REST drafts), /trackandtrace/ (Track & Trace V2), /coms/ (legacy Coms contacts),
// /tnt/logos/ (Track & Trace carrier logos), /pages/ and /permissionplayout/ (the web views' pages),
// /mobsi/ (MobSI user data).
package stubs.servers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class StandInServers {

    public static final int PORT = 8811;

    public static final int RADICALE_PORT = 5232;

    public final PacServer pac;

    public final CocosServer cocos = new CocosServer();

    public final AppMonServer appMon = new AppMonServer();

    public final RestFsServer restFs = new RestFsServer();

    public final LogoServer logos = new LogoServer();

    public final SignInServer signIn = new SignInServer();

    public final MailRestServer mail = new MailRestServer(signIn, restFs);

    /** Forwards to radicale at its default address until told otherwise (DavGateway.forwardTo). */
    public final DavGateway dav = new DavGateway(signIn, URI.create("http://127.0.0.1:" + RADICALE_PORT + "/"));

    public final PostAviseServer postAvise = new PostAviseServer(signIn);

    public final PermissionServer permissions = new PermissionServer(signIn);

    public final MailDraftsServer drafts;

    public final TrackAndTraceServer trackAndTrace = new TrackAndTraceServer(signIn);
    public final ComsContactsServer coms = new ComsContactsServer();

    public final WebPagesServer pages = new WebPagesServer();

    public final MobsiServer mobsi = new MobsiServer(signIn);

    private final HttpServer server;

    private StandInServers(HttpServer server) {
        this.server = server;
        this.pac = new PacServer(baseUrl());
        this.drafts = new MailDraftsServer(signIn, baseUrl());
        server.createContext("/pac/", pac);
        server.createContext("/cocos/", cocos);
        server.createContext("/appmon/", appMon);
        server.createContext("/tnt/logos/", logos);
        restFs.register(server, "/restfs/");

        server.createContext("/oauth2/", signIn);
        server.createContext("/mail/", mail.mail());
        server.createContext("/push/news/", mail.newsPush());
        server.createContext("/push/mail/", mail.mailPush());
        server.createContext("/news/", mail.news());

        server.createContext(DavGateway.PREFIX + "/", dav);
        server.createContext("/postavise/", postAvise);
        server.createContext("/permissions/", permissions);
        server.createContext("/mail/drafts", drafts);
        server.createContext("/mail/messages/batchupdate", drafts);
        server.createContext("/trackandtrace/", trackAndTrace);
        server.createContext("/coms/", coms);
        server.createContext("/pages/", pages.pages());
        server.createContext("/permissionplayout/", pages.permissionPlayOut());
        server.createContext("/mobsi/", mobsi);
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
     * Starts the stand-ins at 127.0.0.1:8811 with the app's and the wizard's configuration published on COCOS, and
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
                .put("wizard", true).put("wizardDrawerEntry", true).put("setup", true).put("newsletterSmartView", true)
                .put("energySmartView", true);
        config.putObject("advertisement").put("googleInboxAd", true).put("inboxAdTimeout", 3000);
        standIns.cocos.publish("app", "mail-config", config, false);
        // the cloud module's app settings: the storage notification past 80 %, then every 10 %
        ObjectNode cloudSettings = Exchanges.JSON.createObjectNode();
        cloudSettings.putObject("upselling").put("percentage", 80).put("percentageIncrement", 10);
        standIns.cocos.publish("app", "android-cloud-appsettings", cloudSettings, false);
        ObjectNode onboarding = Exchanges.JSON.createObjectNode().put("configRefName", "welcome");
        onboarding.putArray("screens").addObject().put("title", "Smart Inbox").put("description", "Your mail sorted by kind.")
                .put("showTestimonials", false).put("skippable", false).put("showNewBadge", true)
                .put("permissionName", "SI_SMART_INBOX").put("position", 0).put("type", "video");
        standIns.cocos.publish("app", "mail-onboarding", onboarding, false);
        // a user to set up an account with (AccountSetupCommand), with an inbox holding one mail
        standIns.signIn.addUser("demo@brand1.example", "demo");
        standIns.mail.mailbox("demo@brand1.example").addFolder(1, "Inbox", "INBOX");
        standIns.mail.mailbox("demo@brand1.example").addFolder(2, "Trash", "TRASH");
        standIns.mail.mailbox("demo@brand1.example").addMail(1, "welcome", "team@example.com", "Welcome",
                System.currentTimeMillis(), "Welcome to your mailbox.");
        // the mail view's: a newsletter, a parcel mail with its order at Track & Trace, a mail with two attachments,
        // an energy bill
        standIns.mail.mailbox("demo@brand1.example").addMail(1, "newsletter", "news@example.com", "Weekly news",
                System.currentTimeMillis() - 60_000, "This week's offers.").tag("@NEWSLETTER")
                .withHeader("List-Unsubscribe", "<https://news.example/unsubscribe>");
        standIns.mail.mailbox("demo@brand1.example").addMail(1, "parcel", "shop@example.com", "Your parcel is on its way",
                System.currentTimeMillis() - 120_000, "Thank you for your order.").tag("@SHOPPING");
        standIns.trackAndTrace.addOrder("demo@brand1.example", "order-1", "Demo shop", "A coffee mug",
                System.currentTimeMillis() - 86_400_000, System.currentTimeMillis() - 120_000, "parcel", "parcel-1",
                "https://carrier.example/track/parcel-1", "2026-12-01T10:00", "PICKED_UP", "Berlin", "Picked up from the shop", null,
                "2026-12-02T09:00", "IN_DELIVERY", "Munich", "Out for delivery today", "https://carrier.example/track/parcel-1?step=2");
        java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(photo, "png", png);
        standIns.mail.mailbox("demo@brand1.example").addMail(1, "files", "team@example.com", "Two files",
                System.currentTimeMillis() - 180_000, "A photo and the notes.").attach("photo.png", "image/png", png.toByteArray())
                .attach("notes.txt", "text/plain", "Notes".getBytes(StandardCharsets.UTF_8));
        standIns.mail.mailbox("demo@brand1.example").addMail(1, "energy", "bills@power.example", "Your electricity bill",
                System.currentTimeMillis() - 240_000, "This month: 42 kWh.").tag("@CONTRACT");
        // and a cloud storage whose root the cloud tab lists
        String documents = standIns.restFs.addFolder("demo@brand1.example", RestFsServer.ROOT, "Documents");
        standIns.restFs.addFile("demo@brand1.example", documents, "notes.txt", "text/plain", "Notes".getBytes(StandardCharsets.UTF_8),
                System.currentTimeMillis(), 0);
        standIns.restFs.addFile("demo@brand1.example", RestFsServer.ROOT, "welcome.txt", "text/plain",
                "Welcome to your cloud storage.".getBytes(StandardCharsets.UTF_8), System.currentTimeMillis(), 0);

        // radicale, the CalDAV/CardDAV server behind /dav/, on its default port; stopped when the JVM ends
        Radicale radicale = Radicale.start(RADICALE_PORT, Path.of("target", "radicale", "collections"));
        Runtime.getRuntime().addShutdownHook(new Thread(radicale::close));
        standIns.dav.forwardTo(radicale.root());
        // what the demo user keeps on the servers for the calendar and contacts sync, made afresh on every start
        String demo = "demo@brand1.example";
        radicale.send(demo, "DELETE", "/" + demo + "/calendar/", null, null);
        radicale.send(demo, "DELETE", "/" + demo + "/contacts/", null, null);
        radicale.createAddressbook(demo, "contacts");
        radicale.send(demo, "PUT", "/" + demo + "/contacts/team.vcf", "text/vcard",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:team\r\nFN:Mail Team\r\nN:Team;Mail;;;\r\nEMAIL:team@example.com\r\nEND:VCARD\r\n");
        radicale.send(demo, "MKCALENDAR", "/" + demo + "/calendar/", null, null);
        radicale.send(demo, "PUT", "/" + demo + "/calendar/welcome.ics", "text/calendar",
                "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stand-ins//EN\r\nBEGIN:VEVENT\r\nUID:welcome\r\n"
                        + "DTSTART:20270115T090000Z\r\nDURATION:PT1H\r\nSUMMARY:Welcome meeting\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        standIns.coms.store(demo, "team", Exchanges.JSON.createObjectNode().put("displayName", "Mail Team (Coms)"));
        System.out.println("radicale listening at " + radicale.root() + ", reached through " + standIns.baseUrl() + "dav/");
        System.out.println("Stand-in servers listening at " + standIns.baseUrl());
    }
}

// Stands in for the web pages the app's web views load: the help, privacy, imprint and terms pages
// (/pages/<name>), the interception pages (/pages/interception/<name>) and the permission play-out
// web app (/permissionplayout/), which talks to the app through its JS bridge "MaM_Mail_App".
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebPagesServer {

    private static final Map<String, String> TITLES = Map.of("faq", "Help and feedback", "privacy", "Privacy",
            "imprint", "Imprint", "imprint-de", "Impressum", "terms", "Terms and conditions",
            "terms-de", "Allgemeine Geschaeftsbedingungen");

    private final List<String> requested = new CopyOnWriteArrayList<>();

    /**
     * The paths asked for, with their query, oldest first.
     */
    public List<String> requested() {
        return List.copyOf(requested);
    }

    HttpHandler pages() {
        return exchange -> {
            String name = Exchanges.subPath(exchange);
            String title = name.startsWith("interception/") ? "Offer" : TITLES.get(name);
            if (title == null) {
                html(exchange, 404, "<h1>Not found</h1>");
            } else {
                html(exchange, 200, "<h1>" + title + "</h1><p>" + title + " page of the stand-in server.</p>");
            }
        };
    }

    /**
     * The permission play-out page: it reads the app's settings, shows itself, and on "Allow"
     * grants the Smart Inbox permissions at the permission center with the settings' token (uat),
     * then asks the app to close it.
     */
    HttpHandler permissionPlayOut() {
        return exchange -> html(exchange, 200, "<h1>Your Smart Inbox</h1>"
                + "<p>Allow the Smart Inbox to sort your newsletters, orders and social media mails.</p>"
                + "<button id='allow'>Allow</button> <button id='close'>Not now</button>"
                + "<script>"
                + "var settings = JSON.parse(MaM_Mail_App.getSettings());"
                + "MaM_Mail_App.showWebView();"
                + "function grant(name) { var r = new XMLHttpRequest(); r.open('PUT', '/permissions/', false);"
                + " r.setRequestHeader('Authorization', 'Bearer ' + settings.uat);"
                + " r.send(JSON.stringify({name: name, granted: true})); }"
                + "document.getElementById('allow').onclick = function() { grant('SI_SMART_INBOX'); grant('SI_TRACK_AND_TRACE');"
                + " MaM_Mail_App.closeWebView(); };"
                + "document.getElementById('close').onclick = function() { MaM_Mail_App.closeWebView(); };"
                + "</script>");
    }

    private void html(HttpExchange exchange, int status, String body) throws IOException {
        requested.add(exchange.getRequestURI().toString());
        byte[] bytes = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

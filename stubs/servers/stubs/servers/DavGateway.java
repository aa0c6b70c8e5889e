// Stand-in for the OAuth2 gateway in front of the CalDAV/CardDAV server (/dav/): it lets through requests whose bearer token the
// sign-in stand-in issued for the scope "dav" (the PAC's DAV at-hint) or that it was given (allow(token, user)), refuses others with 401, and forwards every method with its headers and body to
// radicale, naming the user in X-Remote-User and the prefix in X-Script-Name, so that radicale's hrefs carry /dav.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DavGateway implements HttpHandler {

    static final String PREFIX = "/dav";

    /** The scope of the sign-in's access tokens it lets through. */
    static final String SCOPE = "dav";

    /** Headers the JDK client sets itself or that belong to one hop only. */
    private static final Set<String> HOP_HEADERS = Set.of("host", "connection", "content-length", "transfer-encoding",
            "expect", "upgrade", "authorization", "keep-alive", "x-remote-user", "x-script-name");

    private final Map<String, String> users = new ConcurrentHashMap<>();

    private final HttpClient client = HttpClient.newHttpClient();

    private final SignInServer signIn;

    private volatile URI radicale;

    DavGateway(SignInServer signIn, URI radicale) {
        this.signIn = signIn;
        this.radicale = radicale;
    }

    /**
     * Lets requests with the given bearer token through as the given user.
     */
    public void allow(String token, String user) {
        users.put(token, user);
    }

    /**
     * Forwards to the radicale at the given root from now on, e.g. http://127.0.0.1:5232/
     */
    public void forwardTo(URI radicale) {
        this.radicale = radicale;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String user = authorization != null && authorization.startsWith("Bearer ")
                    ? users.get(authorization.substring("Bearer ".length()).trim()) : null;
            user = user != null ? user : signIn.userOf(authorization, SCOPE);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"dav\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath().substring(PREFIX.length());
            HttpRequest.Builder request = HttpRequest.newBuilder(
                            radicale.resolve(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())))
                    .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body))
                    .header("X-Remote-User", user)
                    .header("X-Script-Name", PREFIX);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!HOP_HEADERS.contains(header.getKey().toLowerCase())) {
                    for (String value : header.getValue()) {
                        request.header(header.getKey(), value);
                    }
                }
            }
            HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            response.headers().map().forEach((name, values) -> {
                if (!HOP_HEADERS.contains(name.toLowerCase()) && !name.startsWith(":")) {
                    exchange.getResponseHeaders().put(name, values);
                }
            });
            byte[] answer = response.body();
            exchange.sendResponseHeaders(response.statusCode(), answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Forwarding interrupted", e);
        }
    }
}

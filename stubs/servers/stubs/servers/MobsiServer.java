// Stands in for MobSI, the user data (demographics) service: each user's profile.
package stubs.servers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /mobsi/ answers the token's user's profile ({"addressCountryIso", "birthdate", "zipCode",
 * "gender", "tgpOptOut" (1 opted out of interest-based ads, 0 not), ...}), empty for a user without one.
 */
public final class MobsiServer implements HttpHandler {

    private final SignInServer signIn;

    private final Map<String, ObjectNode> profiles = new ConcurrentHashMap<>();

    MobsiServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    /**
     * The user's profile, to fill in.
     */
    public ObjectNode profile(String user) {
        return profiles.computeIfAbsent(user, u -> Exchanges.JSON.createObjectNode());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String user = signIn.authorizedUser(exchange);
        if (user != null) {
            Exchanges.json(exchange, 200, profile(user));
        }
    }
}

// Stands in for the Track & Trace V2 service: each user's orders found in mails, their parcels and
// the parcels' tracking events.
package stubs.servers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Below /trackandtrace/: GET orders?visibility=ACTIVE,ARCHIVED, GET mails/{uid}/orders,
 * GET shipments/{id}/history, POST orders/{id}/archive and orders/{id}/restore.
 */
public final class TrackAndTraceServer implements HttpHandler {

    private final SignInServer signIn;

    private final Map<String, Map<String, ObjectNode>> orders = new ConcurrentHashMap<>();

    private final Map<String, ObjectNode> shipments = new ConcurrentHashMap<>();

    TrackAndTraceServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String user = signIn.authorizedUser(exchange);
        if (user == null) {
            return;
        }
        Map<String, ObjectNode> mine = orders.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        String[] path = Exchanges.subPath(exchange).split("/");
        if (path.length == 1 && path[0].equals("orders")) {
            String visibility = Exchanges.query(exchange, "visibility");
            List<String> wanted = Arrays.asList((visibility == null ? "" : visibility).split(","));
            ArrayNode list = Exchanges.JSON.createArrayNode();
            mine.values().stream().filter(o -> wanted.contains(o.get("visibility").asText())).forEach(list::add);
            Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().set("orders", list));
        } else if (path.length == 3 && path[0].equals("mails") && path[2].equals("orders")) {
            ObjectNode answer = Exchanges.JSON.createObjectNode();
            ArrayNode ofMail = answer.putArray("orders");
            ArrayNode parcels = answer.putArray("shipments");
            mine.values().stream().filter(o -> o.path("mailUid").asText().equals(path[1])).forEach(order -> {
                ofMail.add(order);
                order.get("shipmentIds").forEach(id -> parcels.add(shipments.get(id.asText()).deepCopy().without("events")));
            });
            Exchanges.json(exchange, 200, answer);
        } else if (path.length == 3 && path[0].equals("shipments") && path[2].equals("history")) {
            ObjectNode shipment = shipments.get(path[1]);
            if (shipment == null) {
                Exchanges.status(exchange, 404, "no shipment " + path[1]);
            } else {
                Exchanges.json(exchange, 200, Exchanges.JSON.createObjectNode().put("shipmentId", path[1])
                        .set("events", shipment.get("events")));
            }
        } else if (path.length == 3 && path[0].equals("orders") && "POST".equals(exchange.getRequestMethod())
                && (path[2].equals("archive") || path[2].equals("restore")) && mine.containsKey(path[1])) {
            mine.get(path[1]).put("visibility", path[2].equals("archive") ? "ARCHIVED" : "ACTIVE");
            Exchanges.status(exchange, 200, path[2] + "d " + path[1]);
        } else {
            Exchanges.status(exchange, 404, exchange.getRequestURI().getPath());
        }
    }

    /**
     * Records an active order of the merchant found in a mail, with its description and creation and
     * change times (milliseconds), one parcel holding what the description names, with the carrier's
     * tracking page of it, and its tracking events (time, status, location, carrier message, tracking
     * page quintuples).
     */
    public synchronized void addOrder(String user, String orderId, String merchant, String description, long created, long changed,
                                      String mailUid, String shipmentId, String carrierUrl, String... events) {
        ObjectNode shipment = Exchanges.JSON.createObjectNode().put("shipmentId", shipmentId).put("carrier", "DHL")
                .put("description", description).put("carrierUrl", carrierUrl);
        ArrayNode history = shipment.putArray("events");
        for (int i = 0; i + 4 < events.length; i += 5) {
            history.addObject().put("time", events[i]).put("status", events[i + 1]).put("location", events[i + 2])
                    .put("message", events[i + 3]).put("trackingUrl", events[i + 4]);
        }
        shipment.put("status", history.isEmpty() ? "ANNOUNCED" : history.get(history.size() - 1).get("status").asText());
        shipments.put(shipmentId, shipment);
        ObjectNode order = Exchanges.JSON.createObjectNode().put("orderId", orderId).put("mailUid", mailUid)
                .put("merchant", merchant).put("visibility", "ACTIVE").put("description", description).put("created", created)
                .put("changed", changed);
        order.putArray("shipmentIds").add(shipmentId);
        orders.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(orderId, order);
    }
}

// Stands in for the Track & Trace carrier logo server: a PNG per known carrier, in its colour.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET /tnt/logos/{carrier}.png answers a 48x24 PNG filled with the carrier's colour; a carrier it
 * does not know is 404, as the real server answers for carriers without a logo.
 */
public final class LogoServer implements HttpHandler {

    private final Map<String, Integer> carriers = new LinkedHashMap<>(Map.of(
            "dhl", 0xFFCC00, "dpd", 0xDC0032, "hermes", 0x0091CD, "ups", 0x351C15, "gls", 0x061AB1));

    public synchronized void addCarrier(String carrier, int rgb) {
        carriers.put(carrier, rgb);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = Exchanges.subPath(exchange);
        Integer rgb;
        synchronized (this) {
            rgb = name.endsWith(".png") ? carriers.get(name.substring(0, name.length() - 4)) : null;
        }
        if (rgb == null || !"GET".equals(exchange.getRequestMethod())) {
            Exchanges.status(exchange, 404, "no logo " + name);
            return;
        }
        BufferedImage image = new BufferedImage(48, 24, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 24];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 48, 24, pixels, 0, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}

// Starts Debian's radicale (/usr/bin/radicale), the CalDAV/CardDAV server of the app (not a stand-in), with stubs/servers/radicale.config
// on 127.0.0.1 at the given port (0: a free one) and a storage folder of its own, and stops it again.
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Radicale implements AutoCloseable {

    private final Process process;

    private final URI root;

    private Radicale(Process process, URI root) {
        this.process = process;
        this.root = root;
    }

    /**
     * Starts radicale and waits until it answers (at most 20 seconds).
     */
    public static Radicale start(int port, Path storage) throws IOException {
        int free = port != 0 ? port : freePort();
        Files.createDirectories(storage);
        File config = new File("stubs/servers/radicale.config");
        Process process = new ProcessBuilder("radicale", "--config", config.getAbsolutePath(),
                "--server-hosts", "127.0.0.1:" + free,
                "--storage-filesystem-folder", storage.toAbsolutePath().toString())
                .redirectErrorStream(true)
                .redirectOutput(storage.resolveSibling(storage.getFileName() + ".log").toFile())
                .start();
        Radicale radicale = new Radicale(process, URI.create("http://127.0.0.1:" + free + "/"));
        long deadline = System.currentTimeMillis() + 20_000;
        while (!radicale.answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                radicale.close();
                throw new IOException("radicale did not start on port " + free);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while radicale starts", e);
            }
        }
        return radicale;
    }

    /**
     * The root of radicale, e.g. http://127.0.0.1:5232/
     */
    public URI root() {
        return root;
    }

    /**
     * Sends a request straight to radicale as the user (no gateway, no token), e.g. to put what a user has on the server.
     */
    public HttpResponse<String> send(String user, String method, String path, String contentType, String body)
            throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(root.resolve(path)).header("X-Remote-User", user)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        try {
            return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
                    .send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while radicale answers", e);
        }
    }

    /**
     * Creates an address book of the user; radicale makes the user's home on the first request.
     */
    public void createAddressbook(String user, String name) throws IOException {
        send(user, "PROPFIND", "/", "application/xml", null);
        HttpResponse<String> response = send(user, "MKCOL", "/" + user + "/" + name + "/", "application/xml",
                "<?xml version=\"1.0\"?><D:mkcol xmlns:D=\"DAV:\" xmlns:A=\"urn:ietf:params:xml:ns:carddav\"><D:set><D:prop>"
                        + "<D:resourcetype><D:collection/><A:addressbook/></D:resourcetype></D:prop></D:set></D:mkcol>");
        if (response.statusCode() != 201) {
            throw new IOException("MKCOL answered " + response.statusCode() + ": " + response.body());
        }
    }

    private boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(root.toString()).openConnection();
            connection.setConnectTimeout(500);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

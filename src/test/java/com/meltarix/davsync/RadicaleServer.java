package com.meltarix.davsync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Debian's radicale for tests: started on a free port of 127.0.0.1 with its storage in a temporary folder, stopped by its process
 * handle. It trusts X-Remote-User; {@link #uri()} is the small front (the one auth part of the setup) that lets every bearer token
 * in as the owner, as the OAuth2 gateway of the stand-ins will.
 */
public final class RadicaleServer implements AutoCloseable
{
    private final static Set<String> HOP_HEADERS = Set.of("connection", "content-length", "host", "expect", "upgrade", "transfer-encoding", "date", "from", "via", "warning",
            "authorization");

    public final String owner;
    private final Path folder;
    private final Process process;
    private final URI radicale;
    private final HttpServer front;
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();


    public RadicaleServer(String owner) throws IOException, InterruptedException
    {
        this.owner = owner;
        this.folder = Files.createTempDirectory("radicale");
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = socket.getLocalPort();
        }
        Path config = folder.resolve("config");
        Files.writeString(config, "[server]\nhosts = 127.0.0.1:" + port + "\n[auth]\ntype = http_x_remote_user\n[rights]\ntype = owner_only\n"
                + "[storage]\nfilesystem_folder = " + folder.resolve("collections") + "\n[logging]\nlevel = warning\n");
        this.process = new ProcessBuilder("/usr/bin/radicale", "-C", config.toString()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("log").toFile()).start();
        this.radicale = URI.create("http://127.0.0.1:" + port);
        this.front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", this::forward);
        front.start();
        for (int i = 0; i < 100; i++)
        {
            try
            {
                send("OPTIONS", "/", null, null);
                return;
            }
            catch (IOException e)
            {
                Thread.sleep(100);
            }
        }
        close();
        throw new IOException("radicale did not start: " + Files.readString(folder.resolve("log")));
    }


    /**
     * The root the app talks to.
     */
    public URI uri()
    {
        return URI.create("http://127.0.0.1:" + front.getAddress().getPort() + "/");
    }


    /**
     * Sends a request to radicale as the owner; the answer's status and body.
     */
    public HttpResponse<String> send(String method, String path, String contentType, String body) throws IOException, InterruptedException
    {
        HttpRequest.Builder builder = HttpRequest.newBuilder(radicale.resolve(path)).header("X-Remote-User", owner)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null)
        {
            builder.header("Content-Type", contentType);
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }


    /**
     * Creates an address book of the owner.
     */
    public void createAddressbook(String name) throws IOException, InterruptedException
    {
        send("PROPFIND", "/", "application/xml", null);
        HttpResponse<String> response = send("MKCOL", "/" + owner + "/" + name + "/", "application/xml",
                "<?xml version=\"1.0\"?><D:mkcol xmlns:D=\"DAV:\" xmlns:A=\"urn:ietf:params:xml:ns:carddav\"><D:set><D:prop>"
                        + "<D:resourcetype><D:collection/><A:addressbook/></D:resourcetype></D:prop></D:set></D:mkcol>");
        if (response.statusCode() != 201)
        {
            throw new IOException("MKCOL answered " + response.statusCode() + ": " + response.body());
        }
    }


    private void forward(HttpExchange exchange) throws IOException
    {
        try
        {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer "))
            {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            HttpRequest.Builder builder = HttpRequest.newBuilder(radicale.resolve(exchange.getRequestURI().getRawPath()))
                    .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body)).header("X-Remote-User", owner);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            {
                if (!HOP_HEADERS.contains(header.getKey().toLowerCase()))
                {
                    header.getValue().forEach(value -> builder.header(header.getKey(), value));
                }
            }
            HttpResponse<byte[]> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
            response.headers().map().forEach((name, values) ->
            {
                if (!HOP_HEADERS.contains(name.toLowerCase()) && !name.startsWith(":"))
                {
                    exchange.getResponseHeaders().put(name, values);
                }
            });
            byte[] answer = response.body();
            exchange.sendResponseHeaders(response.statusCode(), answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            byte[] error = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, error.length);
            exchange.getResponseBody().write(error);
        }
        finally
        {
            exchange.close();
        }
    }


    @Override
    public void close() throws IOException
    {
        front.stop(0);
        process.destroy();
        try
        {
            process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        try (var files = Files.walk(folder))
        {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }
}

package com.meltarix.davsync;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import stubs.servers.Radicale;
import stubs.servers.StandInServers;


/**
 * Debian's radicale for tests (stubs.servers.Radicale, storage in a temporary folder) behind the stand-ins' OAuth2 gateway, which
 * lets the given token in as the owner.
 */
public final class RadicaleServer implements AutoCloseable
{
    public final String owner;
    private final Path folder;
    private final Radicale radicale;
    private final StandInServers standIns;


    public RadicaleServer(String owner, String token) throws IOException
    {
        this.owner = owner;
        this.folder = Files.createTempDirectory("radicale");
        this.radicale = Radicale.start(0, folder.resolve("collections"));
        this.standIns = StandInServers.start(0);
        standIns.dav.forwardTo(radicale.root());
        standIns.dav.allow(token, owner);
    }


    /**
     * The root the app talks to: the gateway.
     */
    public URI uri()
    {
        return URI.create(standIns.baseUrl() + "dav/");
    }


    /**
     * Sends a request to radicale as the owner; the answer's status and body.
     */
    public HttpResponse<String> send(String method, String path, String contentType, String body) throws IOException
    {
        return radicale.send(owner, method, path, contentType, body);
    }


    /**
     * Creates an address book of the owner.
     */
    public void createAddressbook(String name) throws IOException
    {
        radicale.createAddressbook(owner, name);
    }


    @Override
    public void close() throws IOException
    {
        standIns.stop();
        radicale.close();
        try (var files = Files.walk(folder))
        {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }
}

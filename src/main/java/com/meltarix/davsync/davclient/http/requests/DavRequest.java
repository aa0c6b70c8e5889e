/*
 * Stores a method, headers, a body and a handler factory, so each concrete DAV request only
 * chooses these parts and forwards its HttpRequest methods here.
 */
package com.meltarix.davsync.davclient.http.requests;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.Headers;

import java.io.IOException;


/**
 * A request made of its parts.
 */
final class DavRequest<T> implements HttpRequest<T>
{
    /**
     * Lets callers pass a lambda or a constructor reference that builds the response handler from
     * the response, so the handler choice can depend on that response.
     */
    interface Handler<T>
    {
        HttpResponseHandler<T> handler(HttpResponse response) throws IOException, ProtocolException, ProtocolError;
    }


    private final HttpMethod method;
    private final Headers headers;
    private final HttpRequestEntity entity;
    private final Handler<T> handler;


    DavRequest(HttpMethod method, Headers headers, HttpRequestEntity entity, Handler<T> handler)
    {
        this.method = method;
        this.headers = headers;
        this.entity = entity;
        this.handler = handler;
    }


    @Override
    public HttpMethod method()
    {
        return method;
    }


    @Override
    public Headers headers()
    {
        return headers;
    }


    @Override
    public HttpRequestEntity requestEntity()
    {
        return entity;
    }


    @Override
    public HttpResponseHandler<T> responseHandler(HttpResponse response) throws IOException, ProtocolError, ProtocolException
    {
        // A new handler is built for each response passed in.
        return handler.handler(response);
    }
}

/*
 * Sends a PUT with If-None-Match set to *, so the server stores the body only when nothing exists
 * at the URI yet. The constructor builds a DavRequest, all four HttpRequest methods pass through
 * to it, and each response is handed to a new ResponseHttpResponseHandler.
 */
package com.meltarix.davsync.davclient.http.requests;

import com.meltarix.davsync.davclient.DavHeaders;
import com.meltarix.davsync.davclient.http.responsehandlers.ResponseHttpResponseHandler;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;

import java.io.IOException;


/**
 * A PUT that creates a resource that does not exist yet.
 */
public final class CreateForResponse implements org.dmfs.httpessentials.client.HttpRequest<Response>
{
    private final DavRequest<Response> delegate;


    public CreateForResponse(HttpRequestEntity entity)
    {
        // Under HTTP, If-None-Match * makes the PUT depend on the resource being absent. If one
        // already exists, the server answers 412 Precondition Failed instead of overwriting it.
        // The constructor reference fits the Handler shape, so one handler is built per response.
        this.delegate = new DavRequest<>(HttpMethod.PUT, EmptyHeaders.INSTANCE.withHeader(DavHeaders.IF_NONE_MATCH.entity("*")), entity,
                ResponseHttpResponseHandler::new);
    }


    @Override
    public HttpMethod method()
    {
        return delegate.method();
    }


    @Override
    public Headers headers()
    {
        return delegate.headers();
    }


    @Override
    public HttpRequestEntity requestEntity()
    {
        return delegate.requestEntity();
    }


    @Override
    public HttpResponseHandler<Response> responseHandler(HttpResponse response) throws IOException, ProtocolError, ProtocolException
    {
        return delegate.responseHandler(response);
    }
}

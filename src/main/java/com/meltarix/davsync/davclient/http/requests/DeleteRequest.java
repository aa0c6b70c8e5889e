/*
 * Deletes a resource only if its current ETag still equals the given one, and its Boolean result
 * tells whether the resource was there. The constructor builds a DavRequest whose handler maps the
 * response status, and the four HttpRequest methods forward to it.
 */
package com.meltarix.davsync.davclient.http.requests;

import com.meltarix.davsync.davclient.DavHeaders;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.entities.EmptyHttpRequestEntity;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;

import java.io.IOException;


/**
 * A DELETE with If-Match; the result tells whether the resource was there to delete.
 */
public final class DeleteRequest implements HttpRequest<Boolean>
{
    private final DavRequest<Boolean> delegate;


    public DeleteRequest(String etag)
    {
        // Under HTTP, If-Match makes the server refuse the delete with 412 if the resource has
        // changed since the ETag was read.
        this.delegate = new DavRequest<>(HttpMethod.DELETE, EmptyHeaders.INSTANCE.withHeader(DavHeaders.IF_MATCH.entity(etag)),
                EmptyHttpRequestEntity.INSTANCE,
                response -> r ->
                {
                    // 404 and 410 mean the resource is already gone and give false rather than an
                    // error. For example, deleting a resource another client already removed
                    // returns false.
                    if (HttpStatus.NOT_FOUND.equals(r.status()) || HttpStatus.GONE.equals(r.status()))
                    {
                        return false;
                    }
                    // Any other non-success status, such as 412 for a changed ETag, throws a
                    // ProtocolException naming the URI and the status code.
                    if (!r.status().isSuccess())
                    {
                        throw new ProtocolException(String.format("DELETE of %s failed with %d", r.requestUri(), r.status().statusCode()));
                    }
                    // A success status such as 204 means the resource was deleted.
                    return true;
                });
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
    public HttpResponseHandler<Boolean> responseHandler(HttpResponse response) throws IOException, ProtocolError, ProtocolException
    {
        return delegate.responseHandler(response);
    }
}

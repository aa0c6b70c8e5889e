/*
 * Sends a PROPFIND, or another method passed in such as REPORT, with an XML body and a Depth
 * header. It reads the 207 Multi-Status answer into a MultistatusReader. The constructor builds a
 * DavRequest whose handler factory returns multistatus for every response, and the HttpRequest
 * methods forward to it.
 */
package com.meltarix.davsync.davclient.http.requests;

import com.meltarix.davsync.davclient.DavHeaders;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.PropertyPropFind;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.entities.TextRequestEntity;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.methods.Method;
import org.dmfs.httpessentials.types.StringMediaType;

import java.io.IOException;
import java.io.InputStream;


/**
 * A PROPFIND (or, with another method, a REPORT) whose multistatus answer is read.
 */
public final class PropFindRequest implements HttpRequest<MultistatusReader>
{
    public final static HttpMethod PROPFIND = new Method("PROPFIND", true);
    /**
     * Public, so that callers can pass REPORT to the three-argument constructor.
     */
    public final static HttpMethod REPORT = new Method("REPORT", true);

    private final DavRequest<MultistatusReader> delegate;


    public PropFindRequest(PropertyPropFind body, Depth depth)
    {
        // The two-argument form defaults to PROPFIND.
        this(PROPFIND, body, depth);
    }


    public PropFindRequest(HttpMethod method, PropertyPropFind body, Depth depth)
    {
        // depth.headerValue supplies the Depth header text, and the body is the XML from
        // body.toString(), sent as UTF-8 application/xml.
        this.delegate = new DavRequest<>(method, EmptyHeaders.INSTANCE.withHeader(DavHeaders.DEPTH.entity(depth.headerValue)),
                new TextRequestEntity(new StringMediaType("application/xml; charset=utf-8"), body::toString),
                response -> PropFindRequest::multistatus);
    }


    private static MultistatusReader multistatus(HttpResponse response) throws IOException, ProtocolException
    {
        // Only 207 is accepted. Any other status, even 200, throws a ProtocolException naming the
        // status and the URI.
        if (!HttpStatus.MULTISTATUS.equals(response.status()))
        {
            throw new ProtocolException(String.format("Unexpected status %d of %s", response.status().statusCode(), response.requestUri()));
        }
        // The stream is closed as soon as the reader is returned, so MultistatusReader must read
        // everything it needs in its constructor.
        try (InputStream in = response.responseEntity().contentStream())
        {
            return new MultistatusReader(in);
        }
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
    public HttpResponseHandler<MultistatusReader> responseHandler(HttpResponse response) throws IOException, ProtocolError, ProtocolException
    {
        return delegate.responseHandler(response);
    }
}

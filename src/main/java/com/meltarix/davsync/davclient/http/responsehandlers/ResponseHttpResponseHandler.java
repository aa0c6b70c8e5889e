/*
 * Copies a plain HTTP response so that its status, headers, uris and whole body can still be read
 * later. The constructor reads the entire body into a byte array while the connection is still
 * open. handleResponse then ignores its argument and passes this handler, with its buffered copy,
 * to a HandlerResponse. The order matters: the handler must be built before the connection closes,
 * because only the constructor touches the live stream.
 */
package com.meltarix.davsync.davclient.http.responsehandlers;

import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseEntity;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;


/**
 * Turns a plain HTTP response into a {@link Response}. The body is read right away, so the response can be read after the
 * connection is gone.
 */
public final class ResponseHttpResponseHandler implements HttpResponseHandler<Response>
{
    /**
     * The buffered copy. Status, headers and uris still come from the wrapped response; only the
     * body is held here.
     */
    final HttpResponse response;


    public ResponseHttpResponseHandler(HttpResponse response) throws IOException
    {
        this.response = new Buffered(response);
    }


    /**
     * Can be called more than once, and each call gives a new HandlerResponse over the same
     * buffered copy.
     */
    @Override
    public Response handleResponse(HttpResponse ignored)
    {
        return new HandlerResponse(this);
    }


    private final static class Buffered implements HttpResponse
    {
        private final HttpResponse delegate;
        private final byte[] body;


        /**
         * Reads the body to its end. An IOException from the stream fails the constructor, and the
         * stream is closed in either case.
         */
        Buffered(HttpResponse delegate) throws IOException
        {
            this.delegate = delegate;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = delegate.responseEntity().contentStream())
            {
                in.transferTo(out);
            }
            this.body = out.toByteArray();
        }


        @Override
        public HttpStatus status()
        {
            return delegate.status();
        }


        @Override
        public Headers headers()
        {
            return delegate.headers();
        }


        @Override
        public HttpResponseEntity responseEntity()
        {
            Optional<MediaType> contentType = delegate.responseEntity().contentType();
            return new HttpResponseEntity()
            {
                @Override
                public Optional<MediaType> contentType()
                {
                    return contentType;
                }


                @Override
                public Optional<Long> contentLength()
                {
                    // The length is exact, the count of buffered bytes, even when the server sent
                    // no length.
                    return new Present<>((long) body.length);
                }


                @Override
                public InputStream contentStream()
                {
                    // Each call returns a new stream, so the body can be read any number of times,
                    // each time from its start.
                    return new ByteArrayInputStream(body);
                }
            };
        }


        @Override
        public URI requestUri()
        {
            return delegate.requestUri();
        }


        @Override
        public URI responseUri()
        {
            return delegate.responseUri();
        }
    }
}

/*
 * Runs HttpRequests on an OkHttp client that has no cache, does not follow redirects, and uses a
 * 30 s connect timeout and a 60 s read timeout. execute copies the request's headers into an
 * OkHttp request, and also its entity for methods that carry a payload. It then sends the request,
 * wraps the reply in an HttpResponse and passes that to the request's own handler. The OkHttp
 * response is closed as soon as the handler returns, so a handler must read the body before
 * returning. Headers are exposed through a wrapper that maps httpessentials header types onto
 * OkHttp's header names and values.
 */
package com.meltarix.davsync.davclient.okhttp;

import android.content.Context;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.converters.PlainStringHeaderConverter;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseEntity;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.BasicSingletonHeaderType;
import org.dmfs.httpessentials.headers.Header;
import org.dmfs.httpessentials.headers.HeaderType;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.headers.ListHeaderType;
import org.dmfs.httpessentials.headers.SingletonHeaderType;
import org.dmfs.httpessentials.status.SimpleHttpStatus;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;


/**
 * An {@link HttpRequestExecutor} on OkHttp. Redirects are not followed, so a response always belongs to the request uri.
 */
public final class DefaultExecutor implements HttpRequestExecutor
{
    private final OkHttpClient client;


    public DefaultExecutor(Context context)
    {
        // With redirects off, a 3xx reply reaches the handler itself instead of being followed.
        this.client = new OkHttpClient.Builder()
                .cache(null)
                .followRedirects(false)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T> T execute(URI uri, HttpRequest<T> request) throws IOException, ProtocolError, ProtocolException
    {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        for (Header<?> header : request.headers())
        {
            HeaderType type = header.type();
            // addHeader keeps earlier values, so several headers of one type become separate
            // header lines.
            builder.addHeader(type.name(), type.valueString(header.value()));
        }
        RequestBody body = null;
        if (request.method().supportsRequestPayload())
        {
            // The whole request entity is written into memory before sending. An absent content
            // type gives a body without one.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            request.requestEntity().writeContent(out);
            Optional<MediaType> contentType = request.requestEntity().contentType();
            body = RequestBody.create(out.toByteArray(),
                    contentType.isPresent() ? okhttp3.MediaType.parse(contentType.value().toString()) : null);
        }
        // Methods without a payload get a null body.
        builder.method(request.method().verb(), body);
        // responseHandler and handleResponse both get the same wrapper. The try closes the
        // response right after, including when the handler throws.
        try (Response response = client.newCall(builder.build()).execute())
        {
            HttpResponse httpResponse = new OkHttpResponse(uri, response);
            return request.responseHandler(httpResponse).handleResponse(httpResponse);
        }
    }


    private final static class OkHttpResponse implements HttpResponse
    {
        private final URI requestUri;
        private final Response response;


        OkHttpResponse(URI requestUri, Response response)
        {
            this.requestUri = requestUri;
            this.response = response;
        }


        @Override
        public HttpStatus status()
        {
            // A new status object is built from the code and the reason phrase on each call.
            return new SimpleHttpStatus(response.code(), response.message());
        }


        @Override
        public Headers headers()
        {
            return new OkHttpHeaders(response.headers());
        }


        @Override
        public HttpResponseEntity responseEntity()
        {
            // contentStream hands out the live OkHttp body stream, which can be consumed only
            // once. When there is no body, it returns an empty stream.
            ResponseBody body = response.body();
            return new HttpResponseEntity()
            {
                @Override
                public Optional<MediaType> contentType()
                {
                    return new Mapped<>(type -> new StringMediaType(type.toString()), new NullSafe<>(body == null ? null : body.contentType()));
                }


                @Override
                public Optional<Long> contentLength()
                {
                    // OkHttp reports an unknown length as -1, and any negative length becomes
                    // absent.
                    return new NullSafe<>(body == null || body.contentLength() < 0 ? null : body.contentLength());
                }


                @Override
                public InputStream contentStream()
                {
                    return body == null ? InputStream.nullInputStream() : body.byteStream();
                }
            };
        }


        @Override
        public URI requestUri()
        {
            return requestUri;
        }


        @Override
        public URI responseUri()
        {
            // Read from the request that OkHttp recorded for this response, in the form its url
            // class parsed.
            return response.request().url().uri();
        }
    }


    private final static class OkHttpHeaders implements Headers
    {
        private final okhttp3.Headers headers;


        OkHttpHeaders(okhttp3.Headers headers)
        {
            this.headers = headers;
        }


        @Override
        public Iterator<Header<?>> iterator()
        {
            // Flattens the headers into one entry per value, each held as a plain string. For
            // example, two DAV lines give two entries with the same name.
            List<Header<?>> result = new ArrayList<>();
            for (String name : headers.names())
            {
                for (String value : headers.values(name))
                {
                    result.add(new BasicSingletonHeaderType<>(name, PlainStringHeaderConverter.INSTANCE).entityFromString(value));
                }
            }
            return result.iterator();
        }


        @Override
        public boolean contains(HeaderType<?> headerType)
        {
            // True when the name has any value. The lookup ignores letter case, as OkHttp header
            // names do.
            return headers.get(headerType.name()) != null;
        }


        @Override
        public <T> Header<T> header(SingletonHeaderType<T> headerType)
        {
            // OkHttp's get returns the last value when a name occurs more than once.
            return headerType.entityFromString(headers.get(headerType.name()));
        }


        @Override
        public <T> Header<List<T>> header(ListHeaderType<T> headerType)
        {
            // All values of the name are joined with commas and parsed together, so the lines "1,
            // 2" and "3" are read as the list text "1, 2,3".
            return headerType.entityFromString(String.join(",", headers.values(headerType.name())));
        }


        @Override
        public <T> Headers withHeader(Header<T> header)
        {
            // set drops every existing value of that name. The result is a new wrapper, and this
            // one is left unchanged.
            return new OkHttpHeaders(headers.newBuilder().set(header.type().name(), header.type().valueString(header.value())).build());
        }


        @Override
        public <T> Headers withoutHeaderType(HeaderType<T> headerType)
        {
            // Removes every value of that header name from a copy of the headers.
            return new OkHttpHeaders(headers.newBuilder().removeAll(headerType.name().toLowerCase(Locale.ROOT)).build());
        }
    }
}

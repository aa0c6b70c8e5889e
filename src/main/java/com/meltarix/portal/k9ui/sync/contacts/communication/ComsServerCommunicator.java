/*
 * Fetches one page of a contacts collection over HTTP with a bearer token, optionally made
 * conditional on a sync token. getAllContacts builds the page URI from contactsUri, runs a
 * PageRequest through the executor and checks the status before returning. PageRequest supplies a
 * GET with the auth and If-None-Match headers and an empty body, and its response handler wraps
 * the answer in Buffered. Buffered reads the whole body into memory while the executor still holds
 * the connection, so callers can read the entity afterwards, as often as they like.
 */
package com.meltarix.portal.k9ui.sync.contacts.communication;

import com.meltarix.davsync.davclient.DavHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.entities.EmptyHttpRequestEntity;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseEntity;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.BasicSingletonHeaderType;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.converters.PlainStringHeaderConverter;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;

/**
 * Talks to the Coms contacts server of an account: its contacts, page by page, read only if they changed since a sync token.
 */
public class ComsServerCommunicator {

    private final URI contactsUri;

    private final String authToken;

    private final HttpRequestExecutor executor;

    /**
     * @param serverUri the account's Coms contacts server, its contacts being at "contacts" below it
     */
    public ComsServerCommunicator(URI serverUri, String authToken, HttpRequestExecutor executor) {
        // Standard relative resolution: a base path ending in /api/ gives /api/contacts, but one
        // ending in /api (no slash) replaces that last segment and gives /contacts.
        this.contactsUri = serverUri.resolve("contacts");
        this.authToken = authToken;
        this.executor = executor;
    }

    /**
     * The page of contacts at the offset, read in full. With a sync token the server answers 304 (Not Modified) if its contacts
     * still have that ETag; the ETag of the answer is the next sync token. A refused token is an IllegalArgumentException.
     */
    public HttpResponse getAllContacts(int offset, int limit, String syncToken) throws IOException, ProtocolError, ProtocolException {
        // The query is appended as text: offset 40, limit 20 gives contacts?offset=40&limit=20.
        URI page = URI.create(contactsUri + "?offset=" + offset + "&limit=" + limit);
        HttpResponse response = executor.execute(page, new PageRequest(authToken, syncToken));
        // Checked before the success test, so 401 and 403 surface as IllegalArgumentException and
        // not as the IllegalStateException below.
        if (HttpStatus.UNAUTHORIZED.equals(response.status()) || HttpStatus.FORBIDDEN.equals(response.status())) {
            throw new IllegalArgumentException("Coms refused the auth token: " + response.status().statusCode());
        }
        // 304 is not a 2xx status, so it has to be let through explicitly; any other non-2xx
        // status, such as 404, 500 or a redirect, throws.
        if (!response.status().isSuccess() && !HttpStatus.NOT_MODIFIED.equals(response.status())) {
            throw new IllegalStateException("Coms answered " + response.status().statusCode() + " for " + page);
        }
        return response;
    }

    private static final class PageRequest implements HttpRequest<HttpResponse> {

        private final String authToken;

        private final String syncToken;

        PageRequest(String authToken, String syncToken) {
            this.authToken = authToken;
            this.syncToken = syncToken;
        }

        @Override
        public HttpMethod method() {
            return HttpMethod.GET;
        }

        @Override
        public Headers headers() {
            Headers headers = EmptyHeaders.INSTANCE.withHeader(
                    new BasicSingletonHeaderType<>("Authorization", PlainStringHeaderConverter.INSTANCE).entity("Bearer " + authToken));
            // With no sync token the header is left out and the server answers unconditionally
            // with the full page.
            return syncToken == null ? headers : headers.withHeader(DavHeaders.IF_NONE_MATCH.entity(syncToken));
        }

        @Override
        public HttpRequestEntity requestEntity() {
            return EmptyHttpRequestEntity.INSTANCE;
        }

        @Override
        public HttpResponseHandler<HttpResponse> responseHandler(HttpResponse response) {
            // The response argument is ignored; the constructor reference serves as the handler,
            // and its IOException propagates out of execute.
            return Buffered::new;
        }
    }

    /**
     * A response with its body read, so it can be read after the connection is closed.
     */
    private static final class Buffered implements HttpResponse {

        private final HttpResponse delegate;

        private final byte[] body;

        /**
         * Reading happens here, inside the handler, so the body is copied before the connection
         * goes away; a 304 usually gives zero bytes.
         */
        Buffered(HttpResponse delegate) throws IOException {
            this.delegate = delegate;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes the original content stream once it is drained, including
            // when the copy fails.
            try (InputStream in = delegate.responseEntity().contentStream()) {
                in.transferTo(out);
            }
            this.body = out.toByteArray();
        }

        @Override
        public HttpStatus status() {
            return delegate.status();
        }

        @Override
        public Headers headers() {
            return delegate.headers();
        }

        @Override
        public HttpResponseEntity responseEntity() {
            // The content type is taken from the wrapped entity, while the length below always
            // reports the buffered byte count, whatever the server's header said.
            Optional<MediaType> contentType = delegate.responseEntity().contentType();
            return new HttpResponseEntity() {
                @Override
                public Optional<MediaType> contentType() {
                    return contentType;
                }

                @Override
                public Optional<Long> contentLength() {
                    return new Present<>((long) body.length);
                }

                @Override
                public InputStream contentStream() {
                    // Each call returns a fresh stream over the same bytes, so the body can be
                    // read more than once.
                    return new ByteArrayInputStream(body);
                }
            };
        }

        @Override
        public URI requestUri() {
            return delegate.requestUri();
        }

        @Override
        public URI responseUri() {
            return delegate.responseUri();
        }
    }
}
